/*
 * Bottom dialog that lists the audio queue stored in PodCastPrefs and reports which position the
 * user taps. onCreateView builds the list, fills it with the stored audios, and scrolls the
 * current audio to the top. It then subscribes to song-change events on LiveBus, bound to this
 * fragment's lifecycle. Each change event rebinds every row half a second later. Only the position
 * of a tap leaves the dialog, through OnAudioPositionListener.
 */
package com.belvelio.fendano.podcast.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.adapter.PodCastAlbumDetailsAdapter;
import com.belvelio.fendano.podcast.util.PodCastUtils;

import java.util.List;
import java.util.Objects;

public class PodCastSelectAudioDialog extends DialogFragment {


    private RecyclerView recyclerView;
    private PodCastAlbumDetailsAdapter adapter;
    private OnAudioPositionListener listener;
    private View rootView;
    private TextView durationText;
    /**
     * Created on the first song-change event and set to null on dismiss.
     */
    private Handler handler;


    public void setListener(OnAudioPositionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.podcast_dialog_select_audio_list, container);
        initViews();
        // Must come after initViews, because showAudios uses the adapter, the count text view and
        // the layout manager that initViews creates.
        showAudios(PodCastPrefs.getInstance().getAudioList());
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the dialog is built so that the frameless bottom style applies.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialogStyle);
    }

    /**
     * Sized once the dialog has a window: full screen width, screen height minus 180 dp in pixels,
     * anchored to the bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        int height = hubert.guide.util.ScreenUtils.getScreenHeight(getActivity()) - ScreenUtil.dpToPx(180.0F);
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(getActivity());
        attributes.width = width;
        attributes.height = height;
        window.setAttributes(attributes);
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_list);
        TextView titleTV = rootView.findViewById(R.id.tv_title);
        durationText = rootView.findViewById(R.id.tv_audio_size);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PodCastAlbumDetailsAdapter();
        recyclerView.setAdapter(adapter);

        titleTV.setText(StringUtils2.getString(R.string.podcast_title_select_audio));
        rootView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        // The cast gives the lambda its target type,
        // PodCastAlbumDetailsAdapter.AudioClickListener.
        adapter.setClickListener((PodCastAlbumDetailsAdapter.AudioClickListener) (bean, position) -> {
            onAudioClick(bean, position);
        });
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onAudioClick(RecordsBean audioBean, int position) {
        // A tap is ignored when no listener is set.
        if (listener != null) {
            listener.clickListener(position);
        }
    }

    @SuppressLint("All")
    private void showAudios(List<RecordsBean> audios) {
        // A null or empty list leaves the adapter, the count text and the scroll untouched. The
        // song-change subscription below is still made, with this fragment as lifecycle owner.
        if (audios != null && audios.size() > 0) {
            adapter.setNewData(audios);
            // The count text is the number followed by a localized suffix, so 12 audios shows 12
            // followed by that string.
            durationText.setText(audios.size() + StringUtils2.getString(R.string.podcast_txt_audios_size));
            LinearLayoutManager layoutManager = (LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager());
            // The audio whose id matches the stored current audio id is scrolled to the top of the
            // list, with offset 0.
            int position = PodCastUtils.indexOfAudio(audios, PodCastPrefs.getInstance().getAudioId());
            layoutManager.scrollToPositionWithOffset(position, 0);
        }

        // 订阅事件
        LiveBus.getInstance().with("podcast_song_change", Integer.class)
                .observe(this, this::onSongChanged);
    }

    /**
     * The Integer payload is not used. Each event posts one full redraw 500 ms later on a handler
     * that is created on the first event.
     */
    private void onSongChanged(Integer playerState) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the field means the next song-change event creates a new handler.
        if (handler != null) {
            handler = null;
        }
    }

    public interface OnAudioPositionListener {
        void clickListener(int position);
    }
}
