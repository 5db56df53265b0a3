/*
 * Returns a new Gson with default settings on each call; PayHttpClient uses it for Retrofit's JSON
 * converter.
 */
package com.belvelio.sasa.common.http.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    public static Gson create2() {
        return new GsonBuilder()
                .create();
    }

}
