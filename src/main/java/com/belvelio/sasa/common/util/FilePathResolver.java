/*
 * Turns a URI into a readable local file path. getPath branches on the scheme. A content URI first
 * uses the provider's _data column; if that is missing, inside this app's folders or unreadable,
 * the content is streamed into FileUtils2's temp folder. Each getInstance call builds a new
 * resolver that holds only a context.
 */
package com.belvelio.sasa.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File path of a shared or picked URI. A file: URI gives its path; a content: URI gives the
 * media path when the provider reports one, otherwise a copy in the app's temp folder.
 */
public class FilePathResolver {

    private final Context context;

    private FilePathResolver(Context context) {
        // Keeps the application context so the resolver does not hold an activity. Falls back to
        // the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FilePathResolver getInstance(Context context) {
        return new FilePathResolver(context);
    }

    /** null when the URI cannot be read. */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String data = queryColumn(uri, "_data");
        // A _data path pointing into the app's own folders is not returned; that content is copied
        // instead.
        if (data != null && !isPrivatePath(data) && new File(data).canRead()) {
            return data;
        }
        return copyToTemp(uri);
    }

    private boolean isPrivatePath(String path) {
        try {
            // Canonical paths resolve .. and links before the prefix test. The separator suffix
            // keeps a sibling such as /data/x2 from matching /data/x.
            String canonical = new File(path).getCanonicalPath();
            File external = context.getExternalFilesDir(null);
            File[] roots = {new File(context.getApplicationInfo().dataDir),
                    external != null ? external.getParentFile() : null};
            for (File root : roots) {
                if (root == null) {
                    continue;
                }
                String base = root.getCanonicalPath();
                if (canonical.equals(base) || canonical.startsWith(base + File.separator)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A path that cannot be canonicalised counts as private, so the caller falls back to a
            // copy.
            return true;
        }
    }

    private String queryColumn(Uri uri, String column) {
        // Queries all columns and reads only the first row. A missing column or any exception
        // gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private String copyToTemp(Uri uri) {
        String name = queryColumn(uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Slashes in the display name become underscores, so the copy stays directly in the temp
        // folder. A file of the same name there is overwritten.
        File out = new File(FileUtils2.getTempDir(), name.replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
