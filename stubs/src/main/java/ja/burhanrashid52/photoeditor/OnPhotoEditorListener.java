// Stand-in for PhotoEditor's OnPhotoEditorListener (old class API): onEditTextChangeListener = a
// text item was tapped for editing; onAddViewListener/onRemoveViewListener = item added/removed
// (count = items now on the image); onStart/onStopViewChangeListener = an item starts/stops being
// moved or drawn.
package ja.burhanrashid52.photoeditor;

import android.view.View;

public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
