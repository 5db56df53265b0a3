// Stand-in for PhotoEditor's SaveSettings (old class API, obfuscated name l): l.a is the builder,
// b(boolean) = clear the added items after saving, a(boolean) = keep transparency (otherwise the
// image is saved on white), a() = build.
package ja.burhanrashid52.photoeditor;

public class l {
    final boolean clearViews;
    final boolean transparency;

    private l(a builder) {
        clearViews = builder.clearViews;
        transparency = builder.transparency;
    }

    public static class a {
        private boolean clearViews = true;
        private boolean transparency;

        public a b(boolean clearViews) {
            this.clearViews = clearViews;
            return this;
        }

        public a a(boolean transparency) {
            this.transparency = transparency;
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
