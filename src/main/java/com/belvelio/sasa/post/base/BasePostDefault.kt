/*
 * Empty subclass of BaseView that adds no members of its own.
 */
package com.belvelio.sasa.post.base

import com.belvelio.sasa.common.mvvm.base.BaseView

class BasePostDefault : BaseView() {
}
