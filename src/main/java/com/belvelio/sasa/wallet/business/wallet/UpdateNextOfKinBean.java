/*
 * Empty Serializable type that the save result is cast to.
 */
package com.belvelio.sasa.wallet.business.wallet;

import java.io.Serializable;

class UpdateNextOfKinBean implements Serializable {
}
