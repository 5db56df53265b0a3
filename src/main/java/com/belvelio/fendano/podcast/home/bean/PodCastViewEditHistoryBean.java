/*
 * Declares an empty Serializable type that holds no fields or methods.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

public class PodCastViewEditHistoryBean implements Serializable {
}
