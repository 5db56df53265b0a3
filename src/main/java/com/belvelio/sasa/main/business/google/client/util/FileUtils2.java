/*
 * Derives a lowercase file extension and maps it to a MIME type through Android's MimeTypeMap,
 * falling back to the wildcard type.
 */
package com.belvelio.sasa.main.business.google.client.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public final class FileUtils2 {

  public static String getFileExtension(File file) {
    return getFileExtension(file.getName());
  }

  public static String getFileExtension(String fileName) {
    // Locale.ROOT keeps lowercasing independent of the device locale.
    String resourcePath = fileName.toLowerCase(Locale.ROOT);
    if (!resourcePath.contains(".")) {
      return "";
    }
    // Takes the text after the last dot, e.g. "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz"; a
    // trailing dot gives "".
    return resourcePath.substring(resourcePath.lastIndexOf(".") + 1);
  }

  public static String getMimeType(File file) {
    String extension = getFileExtension(file);
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    if (TextUtils.isEmpty(type)) {
      type = "*/*";
    }
    return type;
  }
}
