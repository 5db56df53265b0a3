/*
 * Bottom-anchored dialog that offers three ways to add videos to an album. Each option posts its
 * own type string on the shared LiveBus under "key_add_type_event" and then closes, so the
 * follow-up action is left to whatever observes that key. The calls run in lifecycle order:
 * onCreate sets the frameless bottom style, onCreateView inflates the layout and wires the three
 * rows, and onStart sizes the window.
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
 * 选择向专辑添加视频的方式
 */
public class AlbumAddVideoDialogFragment extends DialogFragment {
    private View rootView;

    /**
     * Stores the album id in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AlbumAddVideoDialogFragment newInstance(String albumId) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", albumId);
        AlbumAddVideoDialogFragment fragment = new AlbumAddVideoDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before initClickListeners runs, because the three option rows
        // are looked up inside it.
        rootView = inflater.inflate(R.layout.watch_dialog_add_video_to_album, container);
        initClickListeners();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart. The attributes are read, changed and written
        // back so the new gravity and width apply.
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
        rootView.findViewById(R.id.ll_select_from_works).setOnClickListener(this::onWorksSelected);
        rootView.findViewById(R.id.ll_select_from_gallery).setOnClickListener(this::onGallerySelected);
        rootView.findViewById(R.id.ll_take_the_video).setOnClickListener(this::onTakeVideoSelected);
    }

    /**
     * 从作品中添加
     */
    private void onWorksSelected(View v) {
        // The payload tells observers which option was chosen. The post comes before dismiss, so
        // the event is sent even though the fragment is then removed.
        LiveBus.getInstance().post("key_add_type_event", "type_my_work");
        dismiss();
    }

    /**
     * 从相册选择
     */
    private void onGallerySelected(View v) {
        LiveBus.getInstance().post("key_add_type_event", "type_gallery");
        dismiss();
    }

    /**
     * 录制视频
     */
    private void onTakeVideoSelected(View v) {
        LiveBus.getInstance().post("key_add_type_event", "type_take_video");
        dismiss();
    }
}
