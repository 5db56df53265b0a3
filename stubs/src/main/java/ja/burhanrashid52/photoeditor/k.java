// Stand-in for PhotoEditor (old class API plus the app fork's crop/adjust calls; not served
// compatibly) under its obfuscated name k. Edits a PhotoEditorView on the CPU:
//   new k.a(ctx, view).a(pinchTextScalable).a() builds it; a(i) sets the listener;
//   a(text, style) adds text, b(text, style) adds a tag, a(emoji) adds an emoji, a(view, text, style)
//   edits a text item; a(boolean) turns the brush on/off; d()/e() undo/redo the added items;
//   a(PhotoFilter) filter, b(int) brightness, a(int) contrast, a(float) saturation (-100..100,
//   0 = unchanged), a(Bitmap) starts over from that bitmap, c(degrees) rotates;
//   h() shows the crop frame, b(float) sets its width/height ratio, a(activity, k.b) crops to it,
//   i() hides it; j() = nothing to lose (no items, no undone items, image unchanged);
//   a(path, l, k.c) saves what the view shows (PNG for ".png", else JPEG) on a worker thread.
package ja.burhanrashid52.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class k {

    /** Builder: a(pinchTextScalable), a() = build. */
    public static class a {
        private final Context context;
        private final PhotoEditorView view;
        private boolean pinchTextScalable = true;

        public a(Context context, PhotoEditorView view) {
            this.context = context;
            this.view = view;
        }

        public a a(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public k a() {
            return new k(this);
        }
    }

    /** Crop result: the cropped image (before filter and adjustments). */
    public interface b {
        void a(Bitmap croppedBitmap);
    }

    /** Save result. */
    public interface c {
        void a(String imagePath);

        void a(Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parent;
    private final ImageView source;
    private final BrushDrawingView brush;
    private final boolean pinchTextScalable;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> added = new ArrayList<>();
    private final List<Object> redo = new ArrayList<>();
    private final Map<View, ViewType> types = new HashMap<>();
    private i listener;

    private Bitmap base;
    private Bitmap shown;
    private boolean imageEdited;
    private PhotoFilter filter = PhotoFilter.NONE;
    private int brightness;
    private int contrast;
    private float saturation;
    private float cropRatio;

    private k(a builder) {
        context = builder.context;
        parent = builder.view;
        source = parent.getSource();
        brush = parent.brush;
        pinchTextScalable = builder.pinchTextScalable;
        brush.setListener(new BrushDrawingView.Listener() {
            @Override
            public void onStrokeStart() {
                if (listener != null) {
                    listener.a(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onStrokeEnd(BrushDrawingView.Stroke stroke) {
                push(stroke, ViewType.BRUSH_DRAWING);
                if (listener != null) {
                    listener.b(ViewType.BRUSH_DRAWING);
                }
            }
        });
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a(boolean brushDrawingMode) {
        brush.setDrawing(brushDrawingMode);
    }

    // ---- items ----

    public void a(String text, TextStyleBuilder style) {
        addItem(text, style, ViewType.TEXT, 24f, false);
    }

    public void b(String text, TextStyleBuilder style) {
        addItem(text, style, ViewType.TEXT, 16f, true);
    }

    public void a(String emoji) {
        addItem(emoji, null, ViewType.EMOJI, 48f, false);
    }

    public void a(View view, String text, TextStyleBuilder style) {
        if (view instanceof TextView && types.containsKey(view)) {
            ((TextView) view).setText(text);
            if (style != null) {
                style.applyTo((TextView) view);
            }
        }
    }

    private void addItem(String text, TextStyleBuilder style, ViewType type, float textSizeSp, boolean tag) {
        brush.setDrawing(false);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        if (style != null) {
            style.applyTo(view);
        }
        if (tag) {
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(view, params);
        types.put(view, type);
        view.setOnTouchListener(new MoveListener(view, type));
        push(view, type);
    }

    private void push(Object item, ViewType type) {
        added.add(item);
        redo.clear();
        if (listener != null) {
            listener.a(type, added.size());
        }
    }

    public boolean d() {
        if (added.isEmpty()) {
            return false;
        }
        Object item = added.remove(added.size() - 1);
        redo.add(item);
        ViewType type;
        if (item instanceof View) {
            parent.removeView((View) item);
            type = types.get(item);
        } else {
            brush.remove((BrushDrawingView.Stroke) item);
            type = ViewType.BRUSH_DRAWING;
        }
        if (listener != null) {
            listener.b(type, added.size());
        }
        return true;
    }

    public boolean e() {
        if (redo.isEmpty()) {
            return false;
        }
        Object item = redo.remove(redo.size() - 1);
        added.add(item);
        ViewType type;
        if (item instanceof View) {
            parent.addView((View) item);
            type = types.get(item);
        } else {
            brush.add((BrushDrawingView.Stroke) item);
            type = ViewType.BRUSH_DRAWING;
        }
        if (listener != null) {
            listener.a(type, added.size());
        }
        return true;
    }

    public boolean j() {
        return added.isEmpty() && redo.isEmpty() && !imageEdited;
    }

    private void clearItems() {
        for (Object item : added) {
            if (item instanceof View) {
                parent.removeView((View) item);
            }
        }
        brush.clear();
        added.clear();
        redo.clear();
        types.clear();
    }

    /** Drags an item; a tap on a text item asks the listener to edit it; pinch scales text if allowed. */
    private class MoveListener implements View.OnTouchListener {
        private final View view;
        private final ViewType type;
        private final GestureDetector taps;
        private final ScaleGestureDetector pinch;
        private float lastX;
        private float lastY;

        MoveListener(View view, ViewType type) {
            this.view = view;
            this.type = type;
            taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (listener != null && MoveListener.this.type == ViewType.TEXT) {
                        TextView text = (TextView) MoveListener.this.view;
                        listener.a(text, text.getText().toString(), text.getCurrentTextColor());
                    }
                    return true;
                }
            });
            pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(0.3f, Math.min(5f, MoveListener.this.view.getScaleX() * detector.getScaleFactor()));
                    MoveListener.this.view.setScaleX(scale);
                    MoveListener.this.view.setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            taps.onTouchEvent(event);
            if (pinchTextScalable) {
                pinch.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (listener != null) {
                        listener.a(type);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!pinch.isInProgress()) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.b(type);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    // ---- image ----

    /** The unfiltered image; a bitmap put into the source view from outside starts a new one. */
    private Bitmap base() {
        Drawable d = source.getDrawable();
        Bitmap current = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        if (current != null && current != shown) {
            startOver(current);
        }
        return base;
    }

    private void startOver(Bitmap bitmap) {
        base = bitmap;
        shown = bitmap;
        filter = PhotoFilter.NONE;
        brightness = 0;
        contrast = 0;
        saturation = 0f;
    }

    private void render() {
        if (base == null) {
            return;
        }
        shown = Filters.adjust(Filters.apply(base, filter), brightness, contrast, saturation);
        source.setImageBitmap(shown);
        if (parent.cropOverlay != null) {
            CropOverlayView overlay = parent.cropOverlay;
            parent.post(() -> overlay.setBounds(parent.imageRect()));
        }
    }

    public void a(PhotoFilter filter) {
        if (base() == null) {
            return;
        }
        this.filter = filter == null ? PhotoFilter.NONE : filter;
        imageEdited = true;
        render();
    }

    public void b(int brightness) {
        if (base() == null) {
            return;
        }
        this.brightness = brightness;
        imageEdited = true;
        render();
    }

    public void a(int contrast) {
        if (base() == null) {
            return;
        }
        this.contrast = contrast;
        imageEdited = true;
        render();
    }

    public void a(float saturation) {
        if (base() == null) {
            return;
        }
        this.saturation = saturation;
        imageEdited = true;
        render();
    }

    public void a(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        startOver(bitmap);
        source.setImageBitmap(bitmap);
    }

    public void c(int degrees) {
        if (base() == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        base = Bitmap.createBitmap(base, 0, 0, base.getWidth(), base.getHeight(), m, true);
        imageEdited = true;
        render();
    }

    // ---- crop ----

    public void h() {
        if (base() == null) {
            return;
        }
        if (parent.cropOverlay == null) {
            CropOverlayView overlay = new CropOverlayView(context);
            parent.cropOverlay = overlay;
            parent.addView(overlay, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        CropOverlayView overlay = parent.cropOverlay;
        overlay.setRatio(cropRatio);
        parent.post(() -> overlay.setBounds(parent.imageRect()));
    }

    public void i() {
        if (parent.cropOverlay != null) {
            parent.removeView(parent.cropOverlay);
            parent.cropOverlay = null;
        }
    }

    public void b(float ratio) {
        cropRatio = ratio;
        if (parent.cropOverlay != null) {
            parent.cropOverlay.setRatio(ratio);
        }
    }

    public void a(Activity activity, b callback) {
        CropOverlayView overlay = parent.cropOverlay;
        RectF image = parent.imageRect();
        if (overlay == null || base() == null || image == null || image.width() <= 0 || image.height() <= 0) {
            i();
            return;
        }
        RectF frame = overlay.frame();
        float sx = base.getWidth() / image.width();
        float sy = base.getHeight() / image.height();
        int left = clamp(Math.round((frame.left - image.left) * sx), 0, base.getWidth() - 1);
        int top = clamp(Math.round((frame.top - image.top) * sy), 0, base.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * sx), 1, base.getWidth() - left);
        int height = clamp(Math.round(frame.height() * sy), 1, base.getHeight() - top);
        base = Bitmap.createBitmap(base, left, top, width, height);
        imageEdited = true;
        i();
        render();
        if (callback != null) {
            Bitmap cropped = base;
            activity.runOnUiThread(() -> callback.a(cropped));
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    // ---- save ----

    public void a(String imagePath, l settings, c onSave) {
        int w = parent.getWidth();
        int h = parent.getHeight();
        if (w <= 0 || h <= 0) {
            onSave.a(new IllegalStateException("The editor view has no size yet"));
            return;
        }
        View overlay = parent.cropOverlay;
        if (overlay != null) {
            overlay.setVisibility(View.INVISIBLE);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!settings.transparency) {
            canvas.drawColor(Color.WHITE);
        }
        parent.draw(canvas);
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
        Bitmap.CompressFormat format = imagePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        new Thread(() -> {
            try (FileOutputStream os = new FileOutputStream(imagePath)) {
                if (!out.compress(format, 100, os)) {
                    throw new IOException("Could not encode the image");
                }
                os.flush();
                main.post(() -> {
                    if (settings.clearViews) {
                        clearItems();
                    }
                    onSave.a(imagePath);
                });
            } catch (IOException e) {
                main.post(() -> onSave.a(e));
            }
        }, "photo-editor-save").start();
    }
}
