/*
 * Immutable wrapper around a non-null list of Item entries, stored under the property Items.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class InteractiveResult(val Items: List<Item>):Serializable
