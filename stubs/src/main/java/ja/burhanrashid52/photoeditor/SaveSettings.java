// Stand-in for PhotoEditor's SaveSettings (old class API): SaveSettings.Builder is the builder,
// setClearViewsEnabled = clear the added items after saving, setTransparencyEnabled = keep
// transparency (otherwise the image is saved on white), build().
package ja.burhanrashid52.photoeditor;

public class SaveSettings {
    final boolean clearViews;
    final boolean transparency;

    private SaveSettings(Builder builder) {
        clearViews = builder.clearViews;
        transparency = builder.transparency;
    }

    public static class Builder {
        private boolean clearViews = true;
        private boolean transparency;

        public Builder setClearViewsEnabled(boolean clearViews) {
            this.clearViews = clearViews;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparency) {
            this.transparency = transparency;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
