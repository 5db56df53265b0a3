/*
 * Lists saved podcast drafts as selectable audio entries in the audio picker. loadData asks the
 * view model for drafts. onDraftsLoaded reverses them, turns each into an AudioData with its path
 * and file name, shows the list and asks the view model to fill in durations; the list it posts
 * then replaces the adapter data through onAudioLoaded. Selecting a row reports its path and
 * duration to the host activity through AudioActionListener.onAudioDeselected. onAttach requires
 * the host to implement that interface.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.business.view.audio.AudioRecorderHelper;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.profile.audiofile.adapter.AudioListAdapter;
import com.belvelio.fendano.podcast.profile.bean.AudioData;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 草稿
 */
public class PodCasDraftListFragment extends BasePodCastFragment<PodCastDraftListFragmentViewModel> {

    private RecyclerView recyclerView;
    private AudioListAdapter adapter;
    private AudioActionListener listener;
    private AudioRecorderHelper audioHelper;
    /**
     * The handler ignores every message; it exists only to be passed to AudioRecorderHelper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_draft_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        audioHelper = new AudioRecorderHelper(handler);
        initRecyclerView();
    }

    @Override
    public void loadData() {
        super.loadData();
        viewModel.loadDrafts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks AudioActionListener throws, with the host's toString as
        // the message.
        if (!(context instanceof AudioActionListener)) {
            throw new RuntimeException(context.toString());
        }
        listener = (AudioActionListener) context;
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerViewHelper.get()
                .setup(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AudioListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The placeholder view is shown while the adapter has no items.
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null));
        adapter.setOnItemSelectListener(new AudioListAdapter.OnItemSelectListener() {
            @Override
            public void onListener(String data, long duration) {
                if (listener!=null){
                    // A draft selection goes to the host's onAudioDeselected, which stores it as
                    // the draft tab's choice (bgmPath/bgmDuration).
                    listener.onAudioDeselected(data,duration);
                }
            }
        });
    }
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getWorkList().observe(this, this::onDraftsLoaded);
        viewModel.getAudioLiveData().observe(this,this::onAudioLoaded);
    }


   private void onDraftsLoaded(List<PodCastCreateWorkBean> data) {
       // Reverses the delivered list in place before mapping, so drafts [a, b, c] are shown as c,
       // b, a.
       Collections.reverse(data);
       Vector<AudioData> audios = new Vector<>();
       for (PodCastCreateWorkBean datum : data) {
           AudioData audioData = new AudioData();
           // The File is used only to take the last path segment as the display name; for example,
           // a path ending in /rec/a.mp3 gives a.mp3.
           File file = new File(datum.getAudioPath());
           audioData.setFilePath(datum.getAudioPath());
           audioData.setFileName(file.getName());
           audios.add(audioData);
       }
       adapter.setNewData(audios);
       // The list is shown at once without durations; the filled list arrives later through
       // getAudioLiveData.
       viewModel.fillDurations(audios);
   }
    private void onAudioLoaded(List<AudioData> list) {
        adapter.setNewData(list);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach keeps the fragment from holding on to an activity it has
        // left.
        listener = null;
    }


}
