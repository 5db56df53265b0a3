// Stand-in for Giphy UI SDK's GiphyDialogFragment (not served). GIF search needs Giphy's servers, which
// the stand-in does not call: the dialog says so, and closing it reports onDismissed.
package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;

public class GiphyDialogFragment extends DialogFragment {
    private b listener;

    /** GifSelectionListener under its obfuscated name: a(media, term, type)=onGifSelected, a(type)=onDismissed. */
    public interface b {
        void a(Media media, String searchTerm, GPHContentType selectedContentType);

        void a(GPHContentType selectedContentType);

        /** didSearchTerm: each search term the user enters. */
        default void a(String term) {
        }
    }

    public interface GifSelectionListener extends b {
        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);

        void onDismissed(GPHContentType selectedContentType);

        /** Called with each search term the user enters. */
        default void didSearchTerm(String term) {
        }

        @Override
        default void a(Media media, String searchTerm, GPHContentType selectedContentType) {
            onGifSelected(media, searchTerm, selectedContentType);
        }

        @Override
        default void a(GPHContentType selectedContentType) {
            onDismissed(selectedContentType);
        }
    }

    /** Sets the selection listener. */
    public void a(b listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("GIF search is not available.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.a(GPHContentType.gif);
        }
    }
}
