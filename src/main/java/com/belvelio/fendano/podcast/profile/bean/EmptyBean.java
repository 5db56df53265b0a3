/*
 * Serializable class with no fields or methods.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;

public class EmptyBean implements Serializable{
}
