/*
 * Screen for editing one image: it loads the picture named by the launching intent and lets the
 * user draw, add text, emoji and tags, apply filters and adjustments, crop and rotate. It then
 * writes the result to a PNG and returns that file's path to the caller. onCreate binds the views,
 * starts the asynchronous load and builds the PhotoEditor over the same PhotoEditorView, and every
 * tool in onClick drives that editor. inCropMode, filterPanelVisible and currentBitmap are shared
 * by the click handler, the save path and the back handler. The back handler unwinds the filter
 * panel, then crop mode, then unsaved edits before leaving.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.photoeditor.base.BaseActivity;
import com.belvelio.sasa.post.business.photoeditor.filters.FilterViewAdapter;
import com.belvelio.sasa.post.business.photoeditor.filters.FilterListener;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.SaveSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditImageActivity extends BaseActivity implements View.OnClickListener,
        EmojiBSFragment.OnEmojiSelectedListener,
        PropertiesBSFragment.OnPropertiesChangeListener,
        FilterListener,
        OnPhotoEditorListener {
    private static final String TAG = EditImageActivity.class.getSimpleName();

    /**
     * Built in onCreate after the views are bound; every tool, undo, redo and save goes through
     * it.
     */
    PhotoEditor photoEditor;
    private PhotoEditorView photoEditorView;
    private PropertiesBSFragment propertiesFragment;
    private EmojiBSFragment emojiFragment;
    private RecyclerView filterRecyclerView;
    private ConstraintLayout rootLayout;

    private boolean filterPanelVisible;
    /**
     * Reused by setFilterPanelVisible, which re-clones the root layout into it on every call
     * before editing.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    /**
     * True while the crop frame and crop toolbar are shown; onClick, handleSave and onBackPressed
     * each branch on it.
     */
    private boolean inCropMode;

    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView saveButton;
    private ImageView closeButton;
    private LinearLayout controlLayout;
    private LinearLayout cropControlLayout;
    /**
     * Taken from the launching intent's path extra; also read by showCropRatioDialog to measure
     * the image.
     */
    private String imagePath;

    /**
     * Created in the field initializer with this activity as its FilterListener, so picks arrive
     * in onFilterSelected.
     */
    private FilterViewAdapter filterAdapter = new FilterViewAdapter(this);

    /**
     * Holds the loaded bitmap, later replaced by each crop result; onBitmapChanged resets the
     * editor's source from it.
     */
    private Bitmap currentBitmap;

    /**
     * The caller receives the saved file path in the imagePath extra of onActivityResult for this
     * requestCode, together with RESULT_OK.
     */
    public static void startEditor(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startEditor but also passes articleId, which loadImage uses when the path is not a
     * local file.
     */
    public static void startEditorWithArticle(Activity activity, String path, String articleId, int requestCode) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("articleId", articleId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup runs before setContentView. initViews must run before loadImage and the
        // PhotoEditor builder, since both use photoEditorView.
        initWindow();
        setContentView(R.layout.activity_edit_image);

        initViews();
        // The load is asynchronous: the bitmap reaches the view and currentBitmap later, in the
        // Glide target callback.
        loadImage(photoEditorView.getSource());

        propertiesFragment = new PropertiesBSFragment();
        emojiFragment = new EmojiBSFragment();
        emojiFragment.setEmojiListener(this);
        propertiesFragment.setPropertiesChangeListener(this);

        LinearLayoutManager llmFilters = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(llmFilters);
        filterRecyclerView.setAdapter(filterAdapter);


        // Pinch scaling is enabled for added text; the editor reports view changes back through
        // the OnPhotoEditorListener methods below.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();

        photoEditor.setOnPhotoEditorListener(this);
    }

    /**
     * Loads the image given by the intent's path into the view, from the local file or from the server.
     *
     * @param imageView
     */
    private void loadImage(final ImageView imageView) {
        // With no intent nothing is loaded and imagePath stays null.
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("path");

            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // A recycled bitmap is only logged, and the view and currentBitmap keep their
                    // previous values.
                    if (bitmap.isRecycled()) {
                        LogUtils.logMessage("recycle");
                    } else {
                        currentBitmap = bitmap;
                        imageView.setImageBitmap(currentBitmap);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            };

            // Local files go straight to Glide. Anything else goes through ImageLoadHelper with
            // the article id, which becomes an empty string when StringUtils2.isEmpty is true for
            // the extra.
            if (FileUtils2.isLocalFile(imagePath)) {
                Glide.with(this).asBitmap().load(imagePath).into(target);
            } else {
                String articleId = intent.getStringExtra("articleId");
                if (StringUtils2.isEmpty(articleId)) {
                    articleId = "";
                }

                ImageLoadHelper.loadBitmap(imageView, imagePath, articleId, target);
            }
        }
    }

    private void initViews() {
        photoEditorView = findViewById(R.id.photoEditorView);
        filterRecyclerView = findViewById(R.id.rvFilterView);
        rootLayout = findViewById(R.id.rootView);

        undoButton = findViewById(R.id.imgUndo);
        undoButton.setOnClickListener(this);

        redoButton = findViewById(R.id.imgRedo);
        redoButton.setOnClickListener(this);

        saveButton = findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);

        closeButton = findViewById(R.id.imgClose);
        closeButton.setOnClickListener(this);

        controlLayout = findViewById(R.id.ll_control);
        cropControlLayout = findViewById(R.id.ll_control_crop_img);

        findViewById(R.id.photo_edit_img).setOnClickListener(this);
        findViewById(R.id.photo_put_word_img).setOnClickListener(this);
        findViewById(R.id.photo_emoji_img).setOnClickListener(this);
        findViewById(R.id.mark_user_img).setOnClickListener(this);
        findViewById(R.id.crop_img).setOnClickListener(this);
        findViewById(R.id.filter_img).setOnClickListener(this);
    }

    @Override
    public void onEditTextChangeListener(View rootview, String text, int colorCode) {
        // Called for a text view already on the canvas. The editor opens with that view's current
        // text and colour, and on confirm the same view is rewritten in place with the new text
        // and colour.
        TextEditorDialogFragment.openEditor(this, text, colorCode)
                .setListener(new TextEditorDialogFragment.OnTextConfirmedListener() {
                    @Override
                    public void onTextConfirmed(String inputText, int colorCode) {
                        TextStyleBuilder styleBuilder = new TextStyleBuilder();
                        styleBuilder.withTextColor(colorCode);
                        photoEditor.editText(rootview, inputText, styleBuilder);
                    }
                });
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        // The four view-change callbacks only log; none of them changes any state.
        Log.d(TAG, "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d(TAG, "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; the crop-toolbar ids (complete, close, rotate, size)
        // share this handler with the main toolbar.
        int id = v.getId();
        if (id == R.id.imgUndo) {
            photoEditor.undo();
        } else if (id == R.id.imgRedo) {
            photoEditor.redo();
        } else if (id == R.id.imgSave) {
            handleSave();
        } else if (id == R.id.ic_complete_crop_img) {
            // Completing a crop goes through handleSave, which in crop mode only crops and writes
            // no file.
            handleSave();
        } else if (id == R.id.ic_close_crop_img) {
            onBackPressed();
        } else if (id == R.id.ic_rotate_crop_img) {
            // Each tap rotates by a further 90 degrees.
            photoEditor.rotate(90);
        } else if (id == R.id.ic_size_crop_img) {
            showCropRatioDialog(this, photoEditor, imagePath);
        } else if (id == R.id.imgClose) {
            onBackPressed();
        } else if (id == R.id.photo_edit_img) {
            // Every tool except crop first leaves crop mode, so the crop frame is hidden before
            // the tool starts.
            exitCropMode();

            // Drawing needs brush mode on; the emoji, tag and filter tools switch it back off.
            photoEditor.setBrushDrawingMode(true);
            propertiesFragment.show(getSupportFragmentManager(), propertiesFragment.getTag());

        } else if (id == R.id.photo_put_word_img) {
            exitCropMode();

            TextEditorDialogFragment.openEditor(this)
                    .setListener(new TextEditorDialogFragment.OnTextConfirmedListener() {
                        @Override
                        public void onTextConfirmed(String inputText, int colorCode) {
                            TextStyleBuilder styleBuilder = new TextStyleBuilder();
                            styleBuilder.withTextColor(colorCode);
                            photoEditor.addText(inputText, styleBuilder);
                        }
                    });

        } else if (id == R.id.photo_emoji_img) {
            exitCropMode();

            photoEditor.setBrushDrawingMode(false);
            emojiFragment.
                    show(getSupportFragmentManager(), emojiFragment.getTag());

        } else if (id == R.id.mark_user_img) {
            exitCropMode();

            photoEditor.setBrushDrawingMode(false);

            TagEditorDialogFragment.openEditor(this)
                    .setListener(new TagEditorDialogFragment.OnTagSelectedListener() {
                        @Override
                        public void onTagSelected(String inputText, int colorCode) {
                            TextStyleBuilder styleBuilder = new TextStyleBuilder();
                            // A tag gets the m_black_color_background resource as its background
                            // plus the text colour chosen in the tag editor.
                            styleBuilder.withBackgroundColor(ContextCompat.getColor(BaseApplication.getAppContext(), R.color.m_black_color_background));
                            styleBuilder.withTextColor(colorCode);
                            photoEditor.addTag(inputText, styleBuilder);
                        }
                    });
        } else if (id == R.id.crop_img) {
            // Ignored while already cropping. Otherwise brush mode is switched off, the crop
            // toolbar replaces the main one and the frame is shown.
            if (!inCropMode) {
                photoEditor.setBrushDrawingMode(false);
                setCropMode(true);
                photoEditor.showCropFrame();
            }
        } else if (id == R.id.filter_img) {
            exitCropMode();

            photoEditor.setBrushDrawingMode(false);
            setFilterPanelVisible(true);
        }
    }

    /**
     * Acts only when crop mode is on; it clears the flag and hides the frame but leaves toolbar
     * visibility as it is.
     */
    private void exitCropMode() {
        if (inCropMode) {
            inCropMode = false;
            photoEditor.hideCropFrame();
        }
    }

    /**
     * In crop mode this crops instead of saving, and the cropped bitmap is stored in currentBitmap
     * when the callback fires. Crop mode is left at once, without waiting for that callback, and a
     * later save outside crop mode writes the file.
     */
    private void handleSave() {
        if (inCropMode) {
            photoEditor.crop(this, new PhotoEditor.OnCropListener() {
                @Override
                public void onCropped(Bitmap cropedBitmap) {
                    currentBitmap = cropedBitmap;
                }
            });

            setCropMode(false);
        } else {
            saveImage();
        }
    }

    @SuppressLint("MissingPermission")
    private void saveImage() {
        // Without write permission nothing happens and no loading indicator appears.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            File myDir = FileUtils2.getImageSaveDir();
            // The file name is the current time in milliseconds plus .png, e.g. 1234.png, placed
            // in the directory from getImageSaveDir.
            String fileName = System.currentTimeMillis() + ".png";

            File file = new File(myDir, fileName);
            showLoading(StringUtils2.getString(R.string.post_image_saving));

            try {
                // createNewFile can throw IOException; the catch below logs it and hides the
                // loading indicator, and the editor stays open.
                file.createNewFile();

                // Rendering is asked to clear views and to keep transparency in the written file.
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .build();

                // On success the written path goes back to the caller and the screen closes; on
                // failure only the loading indicator is hidden, so the user stays in the editor.
                photoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                            @Override
                            public void onSuccess(@NonNull String imagePath) {
                                hideLoading();

                                Intent result = new Intent();
                                result.putExtra("imagePath", imagePath);
                                setResult(Activity.RESULT_OK, result);
                                finish();
                            }

                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                hideLoading();
                            }
                        }
                );

            } catch (IOException e) {
                e.printStackTrace();
                hideLoading();
            }
        }
    }

    @Override
    public void onBrightnessChanged(int brightness) {
        // The brightness, contrast and saturation values from PropertiesBSFragment are forwarded
        // to the editor unchanged.
        photoEditor.setBrightness(brightness);
    }

    @Override
    public void onContrastChanged(int contrast) {
        photoEditor.setContrast(contrast);
    }

    @Override
    public void onSaturationChanged(int saturation) {
        photoEditor.setSaturation(saturation);
    }

    @Override
    public void onBitmapChanged() {
        // Resets the editor's source to currentBitmap, which is either the loaded image or the
        // latest crop.
        photoEditor.setSourceBitmap(currentBitmap);
    }

    @Override
    public void onEmojiSelected(String emojiUnicode) {
        photoEditor.addEmoji(emojiUnicode);
    }

    @Override
    public void onSaveRequested(boolean justBack, String imagePath) {
        // Saves only when justBack is true; false does nothing.
        if (justBack) {
            saveImage();
        }
    }

    private void showSaveConfirmDialog() {
        // Save writes the image and returns it to the caller; Discard closes the screen without
        // setting a result.
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.msg_save_image), "",
                StringUtils2.getString(R.string.post_ctrl_dialog_save), StringUtils2.getString(R.string.post_ctrl_dialog_discard), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        saveImage();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        photoEditor.setFilterEffect(photoFilter);
    }

    /**
     * The filter list slides in by spanning from parent start to parent end. It slides out by
     * pinning its start to the parent's end with no end constraint, which places it just past the
     * right edge.
     */
    void setFilterPanelVisible(boolean visible) {
        filterPanelVisible = visible;

        // Cloning the live layout keeps every other view's constraints, so only the filter list
        // changes.
        constraintSet.clone(rootLayout);
        if (visible) {
            constraintSet.clear(filterRecyclerView.getId(), ConstraintSet.START);
            constraintSet.connect(filterRecyclerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(filterRecyclerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            constraintSet.connect(filterRecyclerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(filterRecyclerView.getId(), ConstraintSet.END);
        }

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        // beginDelayedTransition must come before applyTo so the 350 ms bounds change is animated
        // rather than jumping.
        TransitionManager.beginDelayedTransition(rootLayout, changeBounds);

        constraintSet.applyTo(rootLayout);
    }

    /**
     * Back closes the filter panel first, then crop mode. If isCacheEmpty() returns false it shows the save
     * prompt; only otherwise does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (filterPanelVisible) {
            setFilterPanelVisible(false);
        } else if (inCropMode) {
            // Leaving crop mode with back does not crop, so currentBitmap keeps its previous
            // value.
            setCropMode(false);
            photoEditor.hideCropFrame();
        } else if (!photoEditor.isCacheEmpty()) {
            showSaveConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Entering crop mode hides undo, redo, save and close and swaps the main toolbar for the crop
     * toolbar; leaving reverses each change.
     */
    private void setCropMode(boolean enable) {
        inCropMode = enable;
        if (enable) {
            saveButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the main toolbar's space reserved while the crop
            // toolbar is shown.
            controlLayout.setVisibility(View.INVISIBLE);
            cropControlLayout.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);

            controlLayout.setVisibility(View.VISIBLE);
            cropControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Offers four aspect ratios plus cancel, oriented to match the image. The image counts as
     * landscape only when its first size entry is larger, so a square image is treated as
     * portrait. For example, a 3000 by 2000 size gets 3x2 and ratio 1.5, while a 2000 by 3000 size
     * gets 2x3 and 0.66.
     */
    public static void showCropRatioDialog(Activity activity, PhotoEditor photoEditor, String imagePath) {
        int [] size = ImageUtils2.getImageSize(imagePath);
        boolean landscape = size[0] > size[1];
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        items.add(DialogBottom.createItem("1x1", 0, 0));
        items.add(DialogBottom.createItem(landscape ? "3x2" : "2x3", 1, 0));
        items.add(DialogBottom.createItem(landscape ? "4x3" : "3x4", 2, 0));
        items.add(DialogBottom.createItem(landscape ? "16x9" : "9x16", 3, 0));
        // Cancel carries extra -1, which matches no branch below, so the crop ratio is left
        // unchanged.
        items.add(DialogBottom.createItem(StringUtils2.getString(com.belvelio.sasa.live.R.string.common_ctrl_cancel), -1, 0));

        DialogBottom dialogBottom = new DialogBottom(activity, items);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialogBottom, DialogBottom.BottomItem item, int position) {
                // extra holds the item's index. Each ratio is the label's first number over its
                // second, truncated to two decimals, e.g. 16x9 gives 1.77 and 9x16 gives 0.56.
                if ((int) item.extra == 0) {
                    photoEditor.setCropRatio(1.0f);
                } else if ((int) item.extra == 1) {
                    photoEditor.setCropRatio(landscape ? 1.5f : 0.66f);
                } else if ((int) item.extra == 2) {
                    photoEditor.setCropRatio(landscape ? 1.33f : 0.75f);
                } else if ((int) item.extra == 3) {
                    photoEditor.setCropRatio(landscape ? 1.77f : 0.56f);
                }
            }
        });
        dialogBottom.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the field's reference is dropped; the bitmap itself is not recycled here.
        if (currentBitmap != null && !currentBitmap.isRecycled()){
            currentBitmap = null;
        }
    }

}
