/*
 * Empty BaseModel subtype serving as the model type BaseLiveViewModel binds to.
 */
package com.belvelio.sasa.live.base;

import com.belvelio.sasa.common.mvvm.base.BaseModel;

public class LiveModel extends BaseModel {
}
