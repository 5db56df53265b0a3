// Stand-in for the phone's media store (shared-storage audio): a Robolectric shadow registered for every run.
package com.belvelio.sasa.android;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store, for the whole suite (robolectric.properties): a query for the shared
 * storage's audio (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) lists the audio files that lie in the phone's shared
 * storage (Environment.getExternalStorageDirectory() and the public folders such as Music) as the media scanner would have indexed them: _id, _data,
 * _size, _display_name, title and mime_type of each, in the columns asked for. Every other query goes to the
 * content resolver as before.
 */
@Implements(ContentResolver.class)
public class ShadowMediaStore extends ShadowContentResolver {

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null || !uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = new ArrayList<>();
        java.util.Set<File> roots = new java.util.LinkedHashSet<>();
        roots.add(Environment.getExternalStorageDirectory());
        for (String folder : new String[]{Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_DOWNLOADS}) {
            File dir = Environment.getExternalStoragePublicDirectory(folder);
            if (dir != null && !roots.contains(dir.getParentFile())) {
                roots.add(dir);
            }
        }
        for (File root : roots) {
            audioUnder(root, files);
        }
        long id = 1;
        for (File f : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], f, id);
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    private static Object value(String column, File f, long id) {
        String name = f.getName();
        switch (column) {
            case MediaStore.Audio.Media._ID:
                return id;
            case MediaStore.Audio.Media.DATA:
                return f.getAbsolutePath();
            case MediaStore.Audio.Media.SIZE:
                return f.length();
            case MediaStore.Audio.Media.DISPLAY_NAME:
                return name;
            case MediaStore.Audio.Media.TITLE:
                return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case MediaStore.Audio.Media.MIME_TYPE:
                return "audio/" + extension(name);
            default:
                return null;
        }
    }

    private static void audioUnder(File dir, List<File> found) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                audioUnder(f, found);
            } else if (List.of("mp3", "amr", "m4a", "wav", "aac", "ogg").contains(extension(f.getName()))) {
                found.add(f);
            }
        }
    }

    private static String extension(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
    }
}
