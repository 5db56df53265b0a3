/*
 * Logs Retrofit call outcomes under one tag and turns failures into a "<method> failed: <reason>"
 * message. A null return from logResponse means success. Both public methods build their log lines
 * through logValues.
 */
package com.belvelio.sasa.main.business.google.client.util;

import android.util.Log;

import com.belvelio.sasa.common.util.LogUtils;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.Response;

public final class ResponseLogger {

  public static String logResponse(String method, Response<?> response) {
    logValues(method, "onResponse", response.toString());
    if (response.isSuccessful()) {
      logValues(method, "success", response.body());
      return null;
    } else {
      String reason = null;
      try {
        // If reading the error body throws, the reason stays null and the message ends in "null".
        reason = response.errorBody().string();
      } catch (IOException e) {
          e.printStackTrace();
      }
      logValues(method, "failure", reason);
      return method + " failed: " + reason;
    }
  }

  public static String logFailure(String method, Throwable t) {
    // The full stack trace is the reason, so the returned message can span many lines.
    String reason = Log.getStackTraceString(t);
    logValues(method, "onFailure", reason);
    return method + " failed: " + reason;
  }

  private static void logValues(Object... values) {
    // A null or empty array is logged in its Arrays.toString form, "null" or "[]".
    if (values == null || values.length == 0) {
      LogUtils.logWithTag("JaneDoe", Arrays.toString(values));
      return;
    }

    StringBuilder builder = new StringBuilder();
    // Values are joined with " - ", e.g. ("upload", "success", body) logs "upload - success - "
    // followed by the body.
    builder.append(values[0]);
    for (int i = 1; i < values.length; i++) {
      builder.append(" - ");
      builder.append(values[i]);
    }
    LogUtils.logWithTag("JaneDoe", builder.toString());
  }
}
