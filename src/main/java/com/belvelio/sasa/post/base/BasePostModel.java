/*
 * Adds nothing to BaseView; BasePostViewModel bounds its type parameter with it.
 */
package com.belvelio.sasa.post.base;

import com.belvelio.sasa.common.mvvm.base.BaseView;

public class BasePostModel extends BaseView {

}
