/*
 * Adds nothing to BaseActivity; all its behavior comes from the superclass.
 */
package com.belvelio.sasa.chatm;

import com.belvelio.sasa.common.base.BaseActivity;

public class AvBaseNotVMActivity extends BaseActivity {
}
