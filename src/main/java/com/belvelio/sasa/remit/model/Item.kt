/*
 * Holds five immutable strings in a serializable data class that compares by value.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

data class Item(val Description : String ,val Highlight : String,val Id : String,val Text : String,val Type : String):Serializable{

}
