// Stand-in for Giphy UI SDK's GiphyDialogFragment (not served). GIF search needs Giphy's servers, which the
// stand-in does not call: the dialog lists the GIFs of its own small catalogue (one-colour GIF images held as
// data: addresses, which image loaders read without a network), and a tap hands the picked one back as a
// Giphy Media (its fixed-width rendition) through onGifSelected; closing it reports onDismissed.
package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.google.gson.JsonObject;

public class GiphyDialogFragment extends DialogFragment {
    /** The catalogue: title and colour (RGB) of each GIF. */
    private static final Object[][] CATALOGUE = {{"Hello", 0xF4B400}, {"Thumbs up", 0x0F9D58}, {"Party", 0xDB4437}};
    /** The size each GIF's fixed-width rendition reports, in pixels. */
    private static final int SIZE = 200;

    private GifSelectionListener listener;

    public interface GifSelectionListener {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        /** Called with each search term the user enters. */
        default void didSearchTerm(String term) {
        }
    }

    /** Sets the selection listener. */
    public void setGifSelectionListener(GifSelectionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] titles = new String[CATALOGUE.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (String) CATALOGUE[i][0];
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("GIFs")
                .setItems(titles, (dialog, which) -> {
                    if (listener != null) {
                        listener.onGifSelected(media(which), "", GPHContentType.gif);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Catalogue entry i as Giphy's API describes a GIF (read by the served Media model's own field names). */
    private static Media media(int i) {
        JsonObject image = new JsonObject();
        image.addProperty("url", "data:image/gif;base64," + Base64.encodeToString(gif((Integer) CATALOGUE[i][1]), Base64.NO_WRAP));
        image.addProperty("width", SIZE);
        image.addProperty("height", SIZE);
        JsonObject images = new JsonObject();
        images.add("fixed_width", image);
        JsonObject media = new JsonObject();
        media.addProperty("id", "standin-" + i);
        media.addProperty("title", (String) CATALOGUE[i][0]);
        media.add("images", images);
        return new com.google.gson.Gson().fromJson(media, Media.class);
    }

    /** A 1x1 GIF of one colour (global colour table of two entries, one LZW-coded pixel of index 0). */
    private static byte[] gif(int rgb) {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(GPHContentType.gif);
        }
    }
}
