// Stand-in for PhotoEditor's OnPhotoEditorListener (old class API, obfuscated name i): a(view, text,
// color) = a text item was tapped for editing; a/b(type, count) = item added/removed (count = items
// now on the image); a/b(type) = an item starts/stops being moved or drawn.
package ja.burhanrashid52.photoeditor;

import android.view.View;

public interface i {
    void a(View rootView, String text, int colorCode);

    void a(ViewType viewType, int numberOfAddedViews);

    void b(ViewType viewType, int numberOfAddedViews);

    void a(ViewType viewType);

    void b(ViewType viewType);
}
