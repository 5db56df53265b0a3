/*
 * Lets the user build an ordered list of audio clips and join them into one mp3 with FFmpeg. The
 * list starts with the recording passed to start. Clips can be dragged into a new order, deleted,
 * or added; added paths come back from the audio list screen as LiveBus events. Tapping the title
 * bar's right text checks the clips, builds a command with buildMergeCommand and runs it in
 * runMerge. FFmpeg callbacks send messages to the handler, which shows progress and, on success,
 * posts the output path and closes the screen. onDestroy cancels FFmpeg and nulls the handler,
 * which the callbacks check before they use it.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.SessionState;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.LoadingDialog;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.CommonUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.MediaUtils;
import com.belvelio.sasa.common.util.StatusBarUtils;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.common.util.ToastUtils;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.audiofile.PodCastAudioListActivity;
import com.belvelio.fendano.podcast.profile.bean.AudioData;
import com.belvelio.fendano.podcast.file.FileUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class PodCastAudioEditMergeActivity extends BasePodCastActivity<PodCastCreatePublishViewModel>
{

    private LinearLayout addFileLayout;
    private RecyclerView mergeRecyclerView;
    /**
     * Passed to the adapter in setupMergeList. onMove swaps entries here and
     * updateAddFileVisibility counts them, while deletes and additions go through the adapter.
     */
    private List<AudioData> audioList = new ArrayList<>();
    private PodCastMergeAdapter mergeAdapter;
    private ItemTouchHelper itemTouchHelper;
    private long recordTime;
    /**
     * The first clip in the list; its file extension must be non-empty before a merge is allowed.
     */
    private String voiceRecorderPath;
    private String cacheDirPath;
    /**
     * Set again on each merge tap and read by the handler when the merge succeeds, so it names the
     * file that was just written.
     */
    private String mergedFilePath;
    /**
     * Messages are handled on the main thread. A what of 0 carries an FFmpeg Statistics update and
     * shows the merging dialog. A what of 1 is sent when the session completes with return code 0;
     * it closes the dialog, posts mergedFilePath on podcast_select_audio_merge_success and finishes
     * the screen. A what of 2 (failed run) closes the dialog and says the merge failed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
            // The dialog is opened from progress updates rather than when the run starts, so it
            // appears only after FFmpeg reports statistics.
            if (msg.what == 0)
            {
                Statistics statistics = (Statistics) msg.obj;
                if (statistics == null)
                {
                    return;
                }
                LoadingDialog.show(context, CommonUtils.getString(R.string.podcast_txt_audio_merging));
            } else if (msg.what == 1)
            {
                LoadingDialog.dismiss();
                ToastUtils.show(CommonUtils.getString(R.string.podcast_txt_audio_merging_successfully));
                LiveBus.get().post("podcast_select_audio_merge_success", mergedFilePath);
                finish();
            } else if (msg.what == 2)
            {
                LoadingDialog.dismiss();
                ToastUtils.show(CommonUtils.getString(R.string.podcast_txt_audio_merge_failed));
            }
        }
    };

    /**
     * The extra keys here must match the ones initView reads.
     */
    public static void start(Context context, String voiceRecorderPath, long recordTime)
    {
        Intent intent = new Intent(context, PodCastAudioEditMergeActivity.class);
        intent.putExtra("voiceRecorderPath", voiceRecorderPath);
        intent.putExtra("recordTime", recordTime);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_audio_edit_merge;
    }


    @Override
    public void initView()
    {
        cacheDirPath = FileUtils2.getCacheDir().getPath();

        voiceRecorderPath = getIntent().getStringExtra("voiceRecorderPath");
        // Defaults to 0 when the extra is missing.
        recordTime = getIntent().getLongExtra("recordTime", 0);
        addFileLayout = findViewById(R.id.ll_add_file);
        addFileLayout.setOnClickListener(this);
        mergeRecyclerView = findViewById(R.id.rv_merge);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(CommonUtils.getString(R.string.podcast_title_merge_audio));
        TextView rightTv = titleBar.setRightText(CommonUtils.getString(R.string.podcast_ctrl_merge_audio));
        rightTv.setOnClickListener(this);
        titleBar.setBottomLineVisibility(View.GONE);
        titleBar.setDarkStyle();
        titleBar.titleLayout.setBackgroundColor(getResources().getColor(R.color.bg_black_audio));

        // Must run after voiceRecorderPath and the views are set, because it adds the recording
        // and binds the RecyclerView.
        setupMergeList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
            StatusBarUtils.setColor(this, getResources().getColor(R.color.transparent));
            com.jaeger.library.StatusBarUtil.setDarkMode(activity);

    }

    /**
     * Appends straight to audioList without notifying an adapter, so it is only fit for use before
     * the adapter is bound.
     */
    private void addAudio(String path)
    {
        AudioData data = new AudioData();
        data.setFilePath(path);
        data.setFileName(FileUtil2.getFileName(path));
        data.setDuration(MediaUtils.getDuration(path));
        audioList.add(data);
    }
    /**
     * Builds the same record as addAudio but returns it, so the caller can add it through the
     * adapter and keep the view in sync.
     */
    private AudioData createAudioData(String path) {
        AudioData data = new AudioData();
        data.setFilePath(path);
        data.setFileName(FileUtil2.getFileName(path));
        data.setDuration(MediaUtils.getDuration(path));
        return data;
    }

    private void setupMergeList()
    {

        // The recording becomes the first item; the adapter does not exist yet, so no change
        // notification is needed.
        addAudio(voiceRecorderPath);

        mergeAdapter = new PodCastMergeAdapter(audioList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mergeRecyclerView.setLayoutManager(manager);
        mergeRecyclerView.setAdapter(mergeAdapter);
        mergeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                if (view.getId() == R.id.btn_del)
                {
                    mergeAdapter.remove(position);
                    // A delete can bring the count below 3, so the add button may need to be shown
                    // again.
                    updateAddFileVisibility();
                }
            }
        });

        // A touch on the holder starts dragging at once, in addition to the long-press drag
        // enabled below.
        mergeAdapter.setListener(new PodCastMergeAdapter.OnHolderTouchListener()
        {

            @Override
            public void onHolderTouch(RecyclerView.ViewHolder viewHolder)
            {
                itemTouchHelper.startDrag(viewHolder);
            }
        });

        ((SimpleItemAnimator) Objects.requireNonNull(mergeRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder viewHolder)
            {
                // Only vertical dragging is allowed; swipe flags are 0, so onSwiped is never
                // reached.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target)
            {
                // The order of the list becomes the order of the -i inputs. For example, dragging
                // the item at 0 onto 1 swaps them, so the second clip is joined first.
                mergeAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                Collections.swap(audioList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
            {

            }

            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                                       @NonNull RecyclerView.ViewHolder target)
            {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled()
            {
                return true;
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);

        itemTouchHelper.attachToRecyclerView(mergeRecyclerView);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.titleRightTv)
        {
            List<AudioData> mergeList = mergeAdapter.getData();
            // An empty list does nothing.
            if (mergeList.size() == 0)
            {
                return;
            }
            long duration = 0;
            long fileSize = 0;
            for (int index = 0; index < mergeList.size(); index++)
            {
                // Any clip whose file no longer exists stops the merge silently, with no message.
                if (!FileUtil2.fileExists(mergeList.get(index).getFilePath()))
                {
                    return;
                }
                duration = duration + mergeList.get(index).getDuration();
                File file = new File(mergeList.get(index).getFilePath());
                fileSize = fileSize + FileUtils2.getFileSize(file);
            }

            // Only the first recording's extension is checked; the output is always named .mp3.
            String mimeType = FileUtil2.getFileExtension(voiceRecorderPath);
            if (mimeType == null || mimeType.isEmpty())
            {
                return;
            }
            // The timestamp gives each merge a fresh name. Any file already at that path is
            // deleted, and -y also lets FFmpeg overwrite it.
            mergedFilePath = cacheDirPath + File.separator + "concatAudio" + TimeUtils.getTimestamp() + ".mp3";
            if (FileUtil2.fileExists(mergedFilePath))
            {
                FileUtil2.deleteFile(mergedFilePath);
            }

            // The limits are 5,400,000 in the units getDuration returns and 31,457,280 in the
            // units getFileSize returns, summed over all clips. Exceeding either shows a toast and
            // runs nothing.
            if (duration > 90 * 60 * 1000 || fileSize > 30 * 1024 * 1024)
            {
                ToastUtils.show(CommonUtils.getString(R.string.podcast_tips_file_size_exceeds_limit));
                return;
            }

            // The list is known to be non-empty here, so buildMergeCommand does not return null.
            String mergeCommand = buildMergeCommand(mergeList, mergedFilePath).trim();

            runMerge(mergeCommand);

        } else if (i == R.id.ll_add_file)
        {
            // 选择音频模块
            PodCastAudioListActivity.start(context, 0);
        }
    }

    /**
     * Returns null for a null or empty list. For two clips a and b and output o it returns "-y -i
     * a -i b -filter_complex concat=n=2:v=0:a=1 -c copy -c:a mp3 o". Inputs go through
     * CommonUtils.toCommandPath; the output path is appended as given.
     */
    public static String buildMergeCommand(List<AudioData> mergeList, String mergedFilePath)
    {
        if (mergeList == null || mergeList.size() == 0)
        {
            return null;
        }
        List<String> cmdList = new LinkedList<>();
        cmdList.add("-y");
        for (int index = 0; index < mergeList.size(); index++)
        {
            cmdList.add("-i");
            cmdList.add(CommonUtils.toCommandPath(mergeList.get(index).getFilePath()));
        }
        cmdList.add("-filter_complex");
        // n must equal the number of -i inputs; v=0:a=1 joins audio streams only.
        cmdList.add("concat=n=" + mergeList.size() + ":v=0:a=1");
        cmdList.add("-c");
        cmdList.add("copy");
        cmdList.add("-c:a");
        cmdList.add("mp3");
        cmdList.add(mergedFilePath);

        StringBuilder commandBuilder = new StringBuilder();
        for (String str : cmdList)
        {
            commandBuilder.append(str);
            commandBuilder.append(" ");
        }
        // Drops the trailing space left after the last argument.
        return commandBuilder.substring(0, commandBuilder.length() - 1).trim();
    }

    @Override
    protected void observeViewModel()
    {
        super.observeViewModel();
        // Tied to this activity's lifecycle, so events are delivered only while it is observing.
        LiveBus.get().with("podcast_select_audio_merge", String.class).observe(this,
                this::onAudioSelected);

    }

    private void onAudioSelected(String event)
    {
        // Empty or null paths are ignored.
        if (CommonUtils.isNotEmpty(event))
        {
            AudioData data = createAudioData(event);
            mergeAdapter.addData(data);
            updateAddFileVisibility();
        }
    }

    private void updateAddFileVisibility()
    {
        // Hides the add button only when the count is exactly 3. Example: the recording plus two
        // picked clips hides it, and deleting one shows it again.
        if (audioList.size() == 3)
        {
            addFileLayout.setVisibility(View.GONE);
        } else
        {
            addFileLayout.setVisibility(View.VISIBLE);
        }
    }


    private void runMerge(String mergeCommand)
    {
        // Runs asynchronously. The three callbacks below send work to the handler, which was
        // created on the main thread, so dialog and toast calls run there.
        FFmpegKit.executeAsync(mergeCommand,
                new ExecuteCallback()
                {
                    @Override
                    public void apply(Session session)
                    {
                        SessionState state = session.getState();
                        ReturnCode returnCode = session.getReturnCode();
                        // the handler is cleared in onDestroy while the session may still report back
                        Handler currentHandler = handler;
                        if (currentHandler != null)
                        {
                            Message message = currentHandler.obtainMessage();
                            // What is 1 only when the session reached COMPLETED with a success
                            // return code; any other ending sends 2.
                            message.what = state == SessionState.COMPLETED && ReturnCode.isSuccess(returnCode) ? 1 : 2;
                            currentHandler.sendMessage(message);
                        }
                        // The fail stack trace is added to the log line so failed runs can be
                        // traced.
                        Log.d("ffmpeg-kit", String.format("FFmpeg process exited with state %s and rc %s.%s", state,
                                returnCode, session.getFailStackTrace()));
                    }
                },
                new LogCallback()
                {
                    @Override
                    public void apply(com.arthenica.ffmpegkit.Log log)
                    {
                        Log.d("ffmpeg-kit", log.toString());
                    }
                },
                new StatisticsCallback()
                {
                    @Override
                    public void apply(Statistics statistics)
                    {
                        // Copied to a local so that the null check and the sends below use the
                        // same reference even if onDestroy clears the field meanwhile.
                        Handler currentHandler = handler;
                        if (currentHandler == null)
                        {
                            return;
                        }
                        Message message = currentHandler.obtainMessage();
                        message.what = 0;
                        message.obj = statistics;
                        currentHandler.sendMessage(message);
                    }
                });
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The order matters: cancel FFmpeg first, then drop queued messages, then null the handler
        // so late callbacks send nothing.
        FFmpegKit.cancel();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}
