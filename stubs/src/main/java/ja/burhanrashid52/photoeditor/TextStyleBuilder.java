// Stand-in for PhotoEditor's TextStyleBuilder (old class API, not served compatibly), with the
// setters the app calls: withTextColor, withBackgroundColor.
package ja.burhanrashid52.photoeditor;

import android.graphics.Color;
import android.widget.TextView;

public class TextStyleBuilder {
    private int textColor = Color.WHITE;
    private Integer backgroundColor;

    public void withTextColor(int color) {
        textColor = color;
    }

    public void withBackgroundColor(int color) {
        backgroundColor = color;
    }

    void applyTo(TextView view) {
        view.setTextColor(textColor);
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }
}
