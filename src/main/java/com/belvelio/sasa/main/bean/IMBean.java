/*
 * Empty Serializable class that declares no fields or methods.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

public class IMBean implements Serializable{
}
