/*
 * Bottom-anchored, full-width dialog with a single edit action. Tapping it posts "type_edit" on
 * LiveBus under "key_edit_event" and dismisses, so the host reacts through its LiveBus observer
 * rather than through a callback. The style is set in onCreate, the click is wired in onCreateView
 * after inflation, and the window is placed and stretched to screen width in onStart.
 */
package com.belvelio.sasa.watch.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.watch.R;

/**
 * 编辑专辑的弹框
 */
public class AlbumEditDialogFragment extends DialogFragment {
    private View rootView;


    public static AlbumEditDialogFragment newInstance() {
        return new AlbumEditDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.watch_dialog_edit_album, container);
        initClickListeners();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = hubert.guide.util.ScreenUtils.getScreenWidth(getActivity());
        window.setAttributes(params);
    }


    /**
     * 初始化点击事件
     */
    private void initClickListeners() {
        // The single clickable row is found by this id inside watch_dialog_edit_album.
        rootView.findViewById(R.id.ll_select_from_works).setOnClickListener(this::onEditClicked);
    }

    /**
     * 点击编辑
     */
    private void onEditClicked(View v) {
        // Posting before dismiss means the event goes out before the fragment is removed.
        LiveBus.getInstance().post("key_edit_event", "type_edit");
        dismiss();
    }

}
