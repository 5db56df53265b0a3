/*
 * Holds one address-like record of named parts (lines, street, building, province, postal and
 * country codes, extra numbered fields) as immutable values that can travel through Java
 * serialization.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * Every property is non-null and has no default, so Kotlin callers must pass all of them. As a
 * data class, equality, hashCode, toString and copy cover every property.
 */
data class InteractiveIdItems(
	val AdminAreaCode: String,
	val AdminAreaName: String,
	val Barcode: String,
	val Block: String,
	val BuildingName: String,
	val BuildingNumber: String,
	val City: String,
	val Company: String,
	val CountryIso2: String,
	val CountryIso3: String,
	val CountryIsoNumber: Int,
	val CountryName: String,
	val DataLevel: String,
	val Department: String,
	val District: String,
	val DomesticId: String,
	val Field1: String,
	val Field10: String,
	val Field11: String,
	val Field12: String,
	val Field13: String,
	val Field14: String,
	val Field15: String,
	val Field16: String,
	val Field17: String,
	val Field18: String,
	val Field19: String,
	val Field2: String,
	val Field20: String,
	val Field3: String,
	val Field4: String,
	val Field5: String,
	val Field6: String,
	val Field7: String,
	val Field8: String,
	val Field9: String,
	val Id: String,
	val Label: String,
	val Language: String,
	val LanguageAlternatives: String,
	val Line1: String,
	val Line2: String,
	val Line3: String,
	val Line4: String,
	val Line5: String,
	val Neighbourhood: String,
	val POBoxNumber: String,
	val PostalCode: String,
	val Province: String,
	val ProvinceCode: String,
	val ProvinceName: String,
	val SecondaryStreet: String,
	val SortingNumber1: String,
	val SortingNumber2: String,
	val Street: String,
	val SubBuilding: String,
	val Type: String
) : Serializable
