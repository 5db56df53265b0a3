/*
 * Lists local audio files in the audio picker. loadData asks the view model for local audio. The
 * full list is shown and the view model is asked to fill in durations; the list it posts on the
 * selected-audio LiveData then replaces the adapter data. Selecting a row reports its path and
 * duration to the host through AudioActionListener.onAudioSelected. onAttach throws if the host
 * does not implement that interface.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.profile.audiofile.adapter.AudioListAdapter;
import com.belvelio.fendano.podcast.profile.bean.AudioData;

import java.util.List;

/**
 * 音频文件
 */
public class PodCastAudioListFragment extends BasePodCastFragment<PodCastAudioListFragmentViewModel> {

    private RecyclerView recyclerView;
    private AudioListAdapter adapter;
    private AudioActionListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_audio_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initRecyclerView();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without AudioActionListener makes attaching throw, with the host's toString as
        // the message.
        if (!(context instanceof AudioActionListener)) {
            throw new RuntimeException(context.toString());
        }
        listener = (AudioActionListener) context;
    }

    @Override
    public void loadData() {
        super.loadData();
        viewModel.loadLocalAudio();
    }
    @Override
    public void onSelected() {
        super.onSelected();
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
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null));
        // Row selections from the adapter are forwarded through onAudioSelected.
        adapter.setOnItemSelectListener((data, duration) -> onAudioSelected(data,duration));
    }

    /**
     *选中音频
     */
    private void onAudioSelected(String data, long duration) {
        // Without a listener the selection is dropped.
        if (listener!=null){
            listener.onAudioSelected(data,duration);
        }
    }
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A raw Observer is used, so onChanged receives an Object and casts it to List<AudioData>.
        viewModel.getAllAudioLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object allAudioList) {
                onAllAudioLoaded((List<AudioData>)allAudioList);
            }
            public void onAllAudioLoaded(List<AudioData> allAudioList) {
                adapter.setNewData(allAudioList);
                // The list is shown first without durations; the filled list comes back through
                // getSelectedAudioLiveData.
                viewModel.fillDurations(allAudioList);
            }
        });

        viewModel.getSelectedAudioLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object selectedAudio) {
                onSelectedAudioLoaded((List<AudioData>)selectedAudio);
            }

            public void onSelectedAudioLoaded( List<AudioData> selectedAudio) {
                // Replaces the whole adapter list with the posted one.
                adapter.setNewData(selectedAudio);
            }
        });
    }



}
