/*
 * Runs a full-screen dialog for typing text with a chosen color. It starts with the text and color
 * from its arguments, focuses the field and forces the soft keyboard open. Each color picked in
 * the horizontal picker updates both the field's text color and colorCode. Done hides the keyboard
 * and dismisses, then passes the text and the last color to the listener, but only if the text is
 * non-empty and a listener is set. Close does the same without the callback, and the no-background
 * button strips the field's background.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

public class TextEditorDialogFragment extends DialogFragment {
    /**
     * Fragment-manager tag that openEditor shows the dialog under.
     */
    public static final String TAG = "TextEditorDialogFragment";

    private ImageView hasBgImage;
    private ImageView noBgImage;
    private EditText editText;
    private InputMethodManager inputMethodManager;
    private ImageView doneButton;
    private ImageView closeButton;
    private OnTextConfirmedListener listener;
    /**
     * Color that Done delivers; it starts from the argument and is replaced by each pick in
     * applyColor.
     */
    private int colorCode;

    /**
     * Stores the initial text and color in the arguments, which onViewCreated reads back, and
     * shows the dialog at once.
     */
    public static TextEditorDialogFragment openEditor(@NonNull AppCompatActivity appCompatActivity,
                                                      @SuppressWarnings("SameParameterValue") @NonNull String inputText,
                                                      @ColorInt int colorCode) {
        Bundle args = new Bundle();
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", colorCode);

        TextEditorDialogFragment textEditorDialogFragment = new TextEditorDialogFragment();
        textEditorDialogFragment.setArguments(args);
        textEditorDialogFragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return textEditorDialogFragment;
    }

    public static TextEditorDialogFragment openEditor(@NonNull AppCompatActivity appCompatActivity) {
        return openEditor(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white));
    }

    /**
     * Makes the dialog window fill the screen with a transparent background, so only the inflated
     * layout is visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        //noinspection ConstantConditions
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hasBgImage = view.findViewById(R.id.text_has_bg_img);
        noBgImage = view.findViewById(R.id.text_no_bg_img);
        editText = view.findViewById(R.id.add_text_edit_text);
        // Focus is requested before the keyboard is toggled further down, so typed input lands in
        // this field.
        editText.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        doneButton = view.findViewById(R.id.iv_done);
        closeButton = view.findViewById(R.id.img_close);
        RecyclerView addTextColorPickerRecyclerView = view.findViewById(R.id.add_text_color_picker_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        // The picker's own size doesn't depend on its contents, so adapter changes need no
        // relayout of the RecyclerView.
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());

        // Each color pick goes to applyColor.
        colorPickerAdapter.setOnColorPickerClickListener(this::applyColor);
        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);

        //初始文本和颜色
        editText.setText(getArguments().getString("extra_input_text"));
        // colorCode is set here, so Done delivers the argument color if no pick is made.
        colorCode = getArguments().getInt("extra_color_code");
        editText.setTextColor(colorCode);
        //获焦，弹出输入框
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        doneButton.setOnClickListener(this::onDoneClick);
        closeButton.setOnClickListener(this::onCloseClick);

        hasBgImage.setOnClickListener(TextEditorDialogFragment::onHasBgClick);
        noBgImage.setOnClickListener(this::clearBackground);
    }

    private void applyColor(int color) {
        colorCode = color;
        editText.setTextColor(color);
    }

    /**
     * The keyboard is hidden using the clicked view's window token before dismissing. The text is
     * then read from the field this fragment still references, and empty text produces no
     * callback.
     */
    private void onDoneClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        dismiss();
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) && listener != null)
            listener.onTextConfirmed(text, colorCode);
    }

    /**
     * Closes without notifying the listener, so any typed text is discarded.
     */
    private void onCloseClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        dismiss();
    }

    /**
     * A null background removes the field's default underline or box.
     */
    private void clearBackground(View v) {
        editText.setBackground(null);
    }

    /**
     * Optional; without a listener Done only closes the dialog.
     */
    public void setListener(OnTextConfirmedListener listener) {
        this.listener = listener;
    }

    public interface OnTextConfirmedListener {
        void onTextConfirmed(String inputText, int colorCode);
    }

    private static void onHasBgClick(View view) {

    }
}
