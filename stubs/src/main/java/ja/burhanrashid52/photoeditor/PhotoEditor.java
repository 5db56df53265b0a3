// Stand-in for PhotoEditor (old class API plus the app fork's crop/adjust calls; not served
// compatibly). Edits a PhotoEditorView on the CPU:
//   new PhotoEditor.Builder(ctx, view).setPinchTextScalable(b).build() builds it;
//   setOnPhotoEditorListener sets the listener; addText(text, style) adds text, addTag(text, style)
//   adds a tag, addEmoji(emoji) adds an emoji, editText(view, text, style) edits a text item;
//   setBrushDrawingMode turns the brush on/off; undo()/redo() the added items;
//   setFilterEffect filter, setBrightness, setContrast, setSaturation (-100..100, 0 = unchanged),
//   setSourceBitmap starts over from that bitmap, rotate(degrees) rotates;
//   showCropFrame() shows the crop frame, setCropRatio sets its width/height ratio,
//   crop(activity, OnCropListener) crops to it, hideCropFrame() hides it;
//   isCacheEmpty() = nothing to lose (no items, no undone items, image unchanged);
//   saveAsFile(path, SaveSettings, OnSaveListener) saves what the view shows (PNG for ".png",
//   else JPEG) on a worker thread.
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

public class PhotoEditor {

    public static class Builder {
        private final Context context;
        private final PhotoEditorView view;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView view) {
            this.context = context;
            this.view = view;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    /** Crop result: the cropped image (before filter and adjustments). */
    public interface OnCropListener {
        void onCropped(Bitmap croppedBitmap);
    }

    /** Save result. */
    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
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
    private OnPhotoEditorListener listener;

    private Bitmap base;
    private Bitmap shown;
    private boolean imageEdited;
    private PhotoFilter filter = PhotoFilter.NONE;
    private int brightness;
    private int contrast;
    private float saturation;
    private float cropRatio;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parent = builder.view;
        source = parent.getSource();
        brush = parent.brush;
        pinchTextScalable = builder.pinchTextScalable;
        brush.setListener(new BrushDrawingView.Listener() {
            @Override
            public void onStrokeStart() {
                if (listener != null) {
                    listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onStrokeEnd(BrushDrawingView.Stroke stroke) {
                push(stroke, ViewType.BRUSH_DRAWING);
                if (listener != null) {
                    listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                }
            }
        });
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brush.setDrawing(brushDrawingMode);
    }

    // ---- items ----

    public void addText(String text, TextStyleBuilder style) {
        addItem(text, style, ViewType.TEXT, 24f, false);
    }

    public void addTag(String text, TextStyleBuilder style) {
        addItem(text, style, ViewType.TEXT, 16f, true);
    }

    public void addEmoji(String emoji) {
        addItem(emoji, null, ViewType.EMOJI, 48f, false);
    }

    public void editText(View view, String text, TextStyleBuilder style) {
        // The check passes for any item ever added, including one taken off by undo, because types
        // is emptied only by clearItems; the library edits only items that are currently shown.
        if (view instanceof TextView && types.containsKey(view)) {
            ((TextView) view).setText(text);
            if (style != null) {
                style.applyTo((TextView) view);
            }
        }
    }

    private void addItem(String text, TextStyleBuilder style, ViewType type, float textSizeSp, boolean tag) {
        brush.setDrawing(false);
        // Each item here is a bare TextView with no frame and no close button, so it leaves the
        // view only through undo or a save that clears views; the library wraps each text or emoji
        // in a frame with a delete icon.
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
        // Every item, emoji included, gets this same listener, so setPinchTextScalable(false) also
        // stops pinch scaling on emoji in this stub; the library always gives emoji a
        // pinch-scalable listener and applies the setting only to text.
        view.setOnTouchListener(new MoveListener(view, type));
        push(view, type);
    }

    private void push(Object item, ViewType type) {
        added.add(item);
        redo.clear();
        if (listener != null) {
            listener.onAddViewListener(type, added.size());
        }
    }

    public boolean undo() {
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
            listener.onRemoveViewListener(type, added.size());
        }
        return true;
    }

    public boolean redo() {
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
            listener.onAddViewListener(type, added.size());
        }
        return true;
    }

    public boolean isCacheEmpty() {
        // Image edits count here as well; the library's check looks only at the added and undone
        // items.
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
                        listener.onEditTextChangeListener(text, text.getText().toString(), text.getCurrentTextColor());
                    }
                    return true;
                }
            });
            pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // A pinch only scales here, kept between 0.3 and 5 times the item's size; the
                    // library's multi-touch listener also rotates an item with two fingers.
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
                        listener.onStartViewChangeListener(type);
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
                        listener.onStopViewChangeListener(type);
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

    public void setFilterEffect(PhotoFilter filter) {
        if (base() == null) {
            return;
        }
        this.filter = filter == null ? PhotoFilter.NONE : filter;
        imageEdited = true;
        render();
    }

    public void setBrightness(int brightness) {
        if (base() == null) {
            return;
        }
        this.brightness = brightness;
        imageEdited = true;
        render();
    }

    public void setContrast(int contrast) {
        if (base() == null) {
            return;
        }
        this.contrast = contrast;
        imageEdited = true;
        render();
    }

    public void setSaturation(float saturation) {
        if (base() == null) {
            return;
        }
        this.saturation = saturation;
        imageEdited = true;
        render();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        startOver(bitmap);
        source.setImageBitmap(bitmap);
    }

    public void rotate(int degrees) {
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

    public void showCropFrame() {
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

    public void hideCropFrame() {
        if (parent.cropOverlay != null) {
            parent.removeView(parent.cropOverlay);
            parent.cropOverlay = null;
        }
    }

    public void setCropRatio(float ratio) {
        cropRatio = ratio;
        if (parent.cropOverlay != null) {
            parent.cropOverlay.setRatio(ratio);
        }
    }

    public void crop(Activity activity, OnCropListener callback) {
        CropOverlayView overlay = parent.cropOverlay;
        RectF image = parent.imageRect();
        if (overlay == null || base() == null || image == null || image.width() <= 0 || image.height() <= 0) {
            hideCropFrame();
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
        hideCropFrame();
        render();
        if (callback != null) {
            Bitmap cropped = base;
            activity.runOnUiThread(() -> callback.onCropped(cropped));
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    // ---- save ----

    public void saveAsFile(String imagePath, SaveSettings settings, OnSaveListener onSave) {
        int w = parent.getWidth();
        int h = parent.getHeight();
        if (w <= 0 || h <= 0) {
            onSave.onFailure(new IllegalStateException("The editor view has no size yet"));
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
                    onSave.onSuccess(imagePath);
                });
            } catch (IOException e) {
                main.post(() -> onSave.onFailure(e));
            }
        }, "photo-editor-save").start();
    }
}
