/*
 * Configures the Giphy SDK and then shows its picker dialog on the activity's support fragment
 * manager, passing the chosen GIF to the caller's listener.
 */
package com.belvelio.sasa.common.util;

import androidx.appcompat.app.AppCompatActivity;

import com.giphy.sdk.ui.views.GiphyDialogFragment;

public class GiphyDialogHelper {

  public static final void show(AppCompatActivity context, GiphyDialogFragment.GifSelectionListener listener) {
    com.giphy.sdk.ui.Giphy.INSTANCE.configure(context, "GIPHY_API_KEY_PLACEHOLDER", true, null);
    GiphyDialogFragment giphyDialog = new GiphyDialogFragment();
    giphyDialog.show(context.getSupportFragmentManager(), "giphy_dialog");
    giphyDialog.setGifSelectionListener(listener);
  }
}
