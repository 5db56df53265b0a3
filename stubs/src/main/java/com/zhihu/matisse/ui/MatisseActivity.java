// Stand-in for Matisse's MatisseActivity (not served): opens the system picker for the current
// SelectionSpec, drops items of other types or rejected by a filter (showing the filter's message),
// copies the rest into the save directory (or the cache) and returns their URIs and paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionSpec;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.IncapableCause;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MatisseActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        SelectionSpec spec = SelectionSpec.getInstance();
        Set<MimeType> types = typesForTab(spec);
        // This stub hands picking to the system document picker through ACTION_GET_CONTENT. The
        // library's MatisseActivity instead shows its own grid of albums and media read from
        // MediaStore.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(commonType(types));
        String[] mimes = new String[types.size()];
        int i = 0;
        for (MimeType t : types) {
            mimes[i++] = t.toString();
        }
        pick.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The fork's first tab narrows the types: 1 videos, 2 images, else all chosen types. */
    private static Set<MimeType> typesForTab(SelectionSpec spec) {
        Set<MimeType> narrowed = null;
        if (spec.defaultTab == 1) {
            narrowed = MimeType.ofVideo();
        } else if (spec.defaultTab == 2) {
            narrowed = MimeType.ofImage();
        }
        if (narrowed != null) {
            narrowed.retainAll(spec.mimeTypes);
            if (!narrowed.isEmpty()) {
                return narrowed;
            }
        }
        return spec.mimeTypes;
    }

    private static String commonType(Set<MimeType> types) {
        boolean images = true;
        boolean videos = true;
        for (MimeType t : types) {
            images &= t.toString().startsWith("image/");
            videos &= t.toString().startsWith("video/");
        }
        return images ? "image/*" : videos ? "video/*" : "*/*";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        new Thread(() -> {
            Intent result = collect(picked);
            runOnUiThread(() -> {
                setResult(result != null ? RESULT_OK : RESULT_CANCELED, result);
                finish();
            });
        }).start();
    }

    private Intent collect(List<Uri> picked) {
        SelectionSpec spec = SelectionSpec.getInstance();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        for (Uri uri : picked) {
            // Here the list is cut silently at maxSelectable after picking. The library stops the
            // user at the limit while selecting and shows a message.
            if (uris.size() >= spec.maxSelectable) {
                break;
            }
            String mime = resolver.getType(uri);
            if (!accepted(spec.mimeTypes, mime)) {
                continue;
            }
            Item item = new Item(mime, uri, size(resolver, uri), mime.startsWith("video/") ? duration(uri) : 0);
            String message = rejection(spec.filters, item);
            if (message != null) {
                // Filter messages appear here as a toast after picking, whatever the cause's form.
                // The library checks filters as each item is tapped.
                runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
                continue;
            }
            // This stub copies each content URI into saveDir or the cache and returns the copy's
            // path. The library returns the paths it resolves for the selected media and copies
            // nothing.
            String path = copy(resolver, uri, mime, spec.saveDir);
            if (path != null) {
                uris.add(uri);
                paths.add(path);
            }
        }
        if (uris.isEmpty()) {
            return null;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        return result;
    }

    private static boolean accepted(Set<MimeType> types, String mime) {
        if (mime == null) {
            return false;
        }
        for (MimeType t : types) {
            if (t.toString().equals(mime)) {
                return true;
            }
        }
        return false;
    }

    private String rejection(List<Filter> filters, Item item) {
        for (Filter filter : filters) {
            if (!filter.needFiltering(this, item)) {
                continue;
            }
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                return cause.getMessage();
            }
        }
        return null;
    }

    private static long size(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private long duration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private String copy(ContentResolver resolver, Uri uri, String mime, String saveDir) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        File dir = saveDir != null ? new File(saveDir) : new File(getCacheDir(), "matisse");
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getCacheDir();
        }
        String ext = mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg").replace("x-matroska", "mkv");
        File out = new File(dir, "picked_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + "." + ext);
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
