/*
 * Immutable wrapper around a non-null list of InteractiveIdItems, stored under the property Items.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class InteractiveIdResult(val Items: List<InteractiveIdItems>):Serializable
