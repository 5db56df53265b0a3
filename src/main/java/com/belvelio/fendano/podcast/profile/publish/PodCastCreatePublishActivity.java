/*
 * Drives the screen where a recorded or already-published podcast episode gets a title, tags,
 * tagged users and an album before it is published or kept as a draft. loadIntentData picks one of
 * three modes from the intent: editing an existing work by id (data comes from the view model),
 * reopening a local draft, or a fresh recording that is first sent to
 * PodCastAudioEditMainActivity. Choices made on other screens come back as LiveBus events in
 * observeViewModel and update the same fields that submit validates. New works and drafts are
 * written locally through saveWork, while edited works are sent to the server by the view model.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastCreateWorkBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.watch.business.view.LinearItemView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.dialog.PodCastSelectAlbumDialog;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.belvelio.fendano.podcast.profile.bean.PodCastUserBean;
import com.belvelio.fendano.podcast.profile.creations.PodCastMyCreationsListActivity;
import com.belvelio.fendano.podcast.profile.tag.PodCastTagSelectActivity;
import com.belvelio.fendano.podcast.profile.tag.PodCastTagUserActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.ArrayList;

public class PodCastCreatePublishActivity extends BasePodCastActivity<PodCastCreatePublishViewModel> {
    /**
     * Opens the screen for a fresh recording; a duration of 0 makes loadIntentData measure the
     * file instead.
     */
    public static void startWithRecord(Context packageContext, String audioPath, long duration, AlbumDetailsHeadBean albumData) {
        Intent intent = new Intent(packageContext, PodCastCreatePublishActivity.class);
        intent.putExtra("voiceRecorderPath", audioPath);
        intent.putExtra("recordTime", duration);
        intent.putExtra("albumData", albumData);
        packageContext.startActivity(intent);
    }

    /**
     * Opens the screen for a saved draft, whose non-null bean later lets back and cancel close the
     * screen without asking.
     */
    public static void startWithDraft(Context packageContext, PodCastCreateWorkBean createWorkBean, AlbumDetailsHeadBean albumData) {
        Intent intent = new Intent(packageContext, PodCastCreatePublishActivity.class);
        intent.putExtra("draft_data", createWorkBean);
        intent.putExtra("albumData", albumData);
        packageContext.startActivity(intent);
    }

    /**
     * One bean is reused for every save from this screen, and restoreDraft copies the draft's
     * createTime into it so saveWork updates that draft's row.
     */
    private final PodCastCreateWorkBean createWorkBean = new PodCastCreateWorkBean();

    private AudioPlayView audioPlayView;

    private long duration;

    /**
     * Non-null only when the screen was opened from a draft.
     */
    private PodCastCreateWorkBean draftBean;

    /**
     * A non-empty audioId means an existing work is being edited; such a work has no local
     * audioPath, and submit then sends it to the server.
     */
    private String audioPath, audioId;

    private EditText etContent;

    private LinearItemView tagItem, albumItem, tagUserItem;

    private TextView tvCount;
    /**
     * When non-null these ids (from a draft) take priority over tagResults in submit and saveWork;
     * a new tag pick sets it back to null.
     */
    private ArrayList<String> selectedTagIds;
    private final ArrayList<PodCastTagResultEntity> tagResults = new ArrayList<>();
    private final ArrayList<PodCastUserBean> tagUsers = new ArrayList<>();
    /**
     * A pick from the album dialog, which overrides albumId and albumName when saving or
     * publishing.
     */
    private RecordsBean album;
    private AlbumDetailsHeadBean albumHead;
    private String albumId;
    private String albumName;

    private View lineEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_post_recording;
    }


    @SuppressLint("all")
    @Override
    public void initView() {
        tvCount = findViewById(R.id.tv_count);
        etContent = findViewById(R.id.et_post);
        tagItem = findViewById(R.id.rl_tag);
        albumItem = findViewById(R.id.rl_album);
        tagUserItem = findViewById(R.id.rl_tag_user);
        // The counter shows characters left, so an empty title starts at the full 100.
        tvCount.setText("100");
        etContent.setMaxLines(MAX_TEXT_LENGTH);
        titleBar2.backView.setOnClickListener(this::onCancelClick);
        // The save-draft action is offered only when no work is being edited by id.
        if (getIntent().getStringExtra("AUDIO_ID") == null) {
            titleBar2.setRightText(StringUtils2.getString(R.string.watch_ctrl_save_draft)).setOnClickListener(this::adjustViewForStatusBar);
            titleBar2.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        }
        titleBar2.rightIconView.setVisibility(View.GONE);

        // Pauses a shared player that is still playing so it does not play over the recording
        // preview.
        if (GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().isPlaying()) {
            PodCastGsyPlayer.getInstance().onVideoPause();
        }

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        audioPlayView = findViewById(R.id.ll_record_play);
        tagItem.setOnClickListener(this);
        albumItem.setOnClickListener(this);
        tagUserItem.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows remaining characters, for example a 30-character title gives 100 - 30 =
                // 70.
                tvCount.setText("" + (PodCastCreatePublishActivity.MAX_TEXT_LENGTH - etContent.getText().toString().length()));
            }
        });
        lineEdit = findViewById(R.id.line_edit);
        // The underline turns green while the title has focus and returns to the light line colour
        // when focus leaves.
        etContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lineEdit.setBackgroundResource(R.color.text_color_green_light);
            } else {
                lineEdit.setBackgroundResource(R.color.color_line_light);
            }
        });
        loadIntentData();
    }

    private void onCancelClick(View view) {
        showDiscardDialog();
    }

    private void adjustViewForStatusBar(View view) {
        showSaveDraftDialog();
    }

    /**
     * The order of checks sets the mode: an edit id wins over a draft, and a draft wins over a new
     * recording.
     */
    private void loadIntentData() {
        draftBean = (PodCastCreateWorkBean) getIntent().getSerializableExtra("draft_data");
        albumHead = (AlbumDetailsHeadBean) getIntent().getSerializableExtra("albumData");
        audioId = getIntent().getStringExtra("AUDIO_ID");
        if (StringUtils2.isNotEmpty(audioId)) {
            // The form is filled in later by the editorWorks observer when the server answers.
            viewModel.loadEditorWorks(audioId);
            return;
        }
        if (draftBean != null) {
            restoreDraft(draftBean);
        } else {
            // A preset album from the caller is shown right away, but the dialog can still replace
            // it.
            if (albumHead != null) {
                albumId = albumHead.getAlbumId();
                albumName = albumHead.getAlbumTitle();
                albumItem.setValue(albumName == null ? "" : albumName);
            }
            audioPath = getIntent().getStringExtra("voiceRecorderPath");
            // A new recording needs a file path, so without one the screen closes at once.
            if (TextUtils.isEmpty(audioPath)) {
                finish();
                return;
            }

            duration = getIntent().getLongExtra("recordTime", 0);
            // A recording time of 0 from the intent is replaced by the duration read from the file
            // itself.
            if (duration == 0) {
                duration = MediaUtil.getDuration(audioPath);
            }
            showAudioPreview(audioPath, duration);

            // The edited file comes back through the podcast_select_audio_edit_success event,
            // which replaces audioPath and duration.
            PodCastAudioEditMainActivity.launch(context, audioPath, duration);
        }
    }

    private void showAudioPreview(String path, long duration) {
        audioPlayView.setVisibility(View.VISIBLE);
        audioPlayView.setAudioWithTimeFormat(path, duration, "HH_MM_SS");
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onStop() {
                audioPlayView.stop();
                finish();
            }

            @Override
            public void onPlay(AudioPlayView audioPlayView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * Always returns true; the draft is saved only if the user confirms.
     */
    public boolean showSaveDraftDialog() {
        DialogHelper.showDialog(context,
                0,
                StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcast_txt_save_draft),
                StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_dialog_save),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        audioPlayView.stop();
                        saveDraft();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        return true;
    }

    /**
     * Time of the last save attempt, used by saveDraft to drop repeated taps.
     */
    private long lastClickTime;

    private void saveDraft() {
        long tm = System.currentTimeMillis();
        // Every attempt, dropped or not, moves lastClickTime forward; taps at 1000, 1300 and 1700
        // ms save only once, because each gap is under 500 ms.
        if (tm - lastClickTime < 500) {
            lastClickTime = tm;
            return;
        }

        lastClickTime = tm;
        saveWork(1);
    }

    public void showDiscardDialog() {
        // A draft already exists, so leaving needs no prompt.
        if (draftBean != null) {
            finish();
            return;
        }

        // The confirm button here keeps the work as a draft, and cancel stops playback and leaves
        // without saving.
        DialogHelper.showDialog(context,
                0,
                StringUtils2.getString(R.string.podcast_txt_discard),
                StringUtils2.getString(R.string.podcast_tip_discard_your_changes),
                StringUtils2.getString(R.string.podcast_tip_draft),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // save to draft
                        audioPlayView.stop();
                        saveDraft();
                    }

                    @Override
                    public void onCancel() {
                        audioPlayView.stop();
                        finish();
                    }
                });
    }

    private static final int MAX_TEXT_LENGTH = 100;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickViewId == R.id.rl_tag) {
            // Before any new tag pick the full tag objects are passed; after a draft restore its
            // stored ids are passed instead.
            if (selectedTagIds == null) {
                PodCastTagSelectActivity.startWithTags(PodCastCreatePublishActivity.this, tagResults, 2);
            } else {
                PodCastTagSelectActivity.startWithIds(PodCastCreatePublishActivity.this, selectedTagIds, 2);
            }
        } else if (clickViewId == R.id.rl_album) {
            showAlbumDialog();
        } else if (clickViewId == R.id.rl_tag_user) {
            PodCastTagUserActivity.start(context, tagUsers);
        } else if (clickViewId == R.id.tv_confirm) {
            submit();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.getInstance().with("podCast_select_tag", ArrayList.class).observe(this, (it) -> {
            // Clearing the draft ids makes tagResults the only tag source from now on.
            selectedTagIds = null;
            tagResults.clear();
            tagResults.addAll(it);
            showTagCount(tagItem, it);
        });

        // The view model posts here after an edit is published, so any value closes the screen.
        viewModel.getSizeLiveData().observe(this, (it) -> {
            finish();
        });
        LiveBus.getInstance().with("podcast_select_tag_user", ArrayList.class).observe(this, it -> {
            tagUsers.clear();
            tagUsers.addAll(it);
            // Names are joined with commas, so users named x and y show as "x,y", and an empty
            // list shows an empty value.
            String userNames = "";

            if (tagUsers != null && tagUsers.size() > 0) {
                for (PodCastUserBean tagUser : tagUsers) {
                    String name = tagUser.getName();
                    if (StringUtils2.isEmpty(userNames)) {
                        userNames = name;
                    } else {
                        userNames = userNames + "," + name;
                    }
                }
            }
            tagUserItem.setValue(userNames);
        });

        viewModel.editorWorks.observe(this, (it) -> {
            // An edited work has no local file to preview, so the player is hidden and audioId
            // identifies the audio instead.
            audioPlayView.setVisibility(View.GONE);
            etContent.setText(it.getTitle());
            tagItem.setValue(String.valueOf(it.getTags().size()));
            albumItem.setValue(it.getAlbumName());
            albumId = it.getAlbumId();
            // The server's tags are added to whatever tagResults already holds; a later tag pick
            // clears the list first.
            tagResults.addAll(it.getTags());
        });

        LiveBus.getInstance().with("podcast_select_audio_edit_success", String.class).observe(this, (it) -> {
            // An empty path from the editor is ignored and the current audio is kept.
            if (StringUtils2.isNotEmpty(it)) {
                audioPath = it;
                duration = MediaUtil.getDuration(audioPath);
                showAudioPreview(audioPath, duration);
            }
        });
    }

    private void showTagCount(LinearItemView linearItemView, ArrayList<PodCastTagResultEntity> tagIds) {
        linearItemView.setValue(String.valueOf(tagIds.size()));
    }

    private void showAlbumDialog() {
        PodCastSelectAlbumDialog dialog = PodCastSelectAlbumDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "PodCastSelectAlbumDialog");
        dialog.setListener((bean) -> {
                    album = bean;
                    albumItem.setValue(bean.getTitle());
                }
        );
    }

    private void submit() {
        // Checks run in a fixed order and stop at the first failing one: title, then audio, then
        // tags, then album.
        if (StringUtils2.isEmpty(etContent.getText().toString())) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_audio_title_text_tip));
            return;
        }

        if (StringUtils2.isEmpty(audioPath)) {
            // Without a local file the work must at least have a server id.
            if (StringUtils2.isEmpty(audioId)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcsat_audio_path_tip));
                return;
            }
        } else {//获取音频文件大小
            long length = new File(audioPath).length();
            // The limit is 200 * 1024 * 1024 = 209,715,200 bytes.
            if (length > 200 * 1024 * 1024) {//音频文件超过200m
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_upload_limit_tip));
                return;
            }
        }
        // Draft ids, when present, must be non-empty; otherwise at least one tag object must be
        // selected.
        if (selectedTagIds != null) {
            if (selectedTagIds.size() == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_select_tag));
                return;
            }
        } else if (tagResults.size() == 0) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_please_select_tag));
            return;
        }

        // Either a dialog pick or an albumId from the caller, draft or server is enough.
        if (album == null && StringUtils2.isEmpty(albumId)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_album_text_tip));
            return;
        }

        // New works are saved locally as published (draft flag 0), while edited works go straight
        // to the server.
        if (StringUtils2.isEmpty(audioId)) {
            saveWork(0);//发布
        } else {
            viewModel.publishWork(selectedTagIds, tagResults, album, albumId, etContent.getText().toString(), audioId);
        }
    }

    /**
     * The draft argument is 1 for a draft and 0 for a published work, and it also decides where
     * the screen goes after saving.
     */
    private void saveWork(int draft) {
        if (createWorkBean == null) {
            LogUtils.error("PodCastCreatePublishActivity", "createWorkBean 为空 -===================");
            return;
        }
        // Tag ids come from the restored draft ids if present, otherwise from the ids of the
        // selected tag objects.
        if (selectedTagIds != null) {
            createWorkBean.setSelectedTagsId(selectedTagIds);
        } else if (tagResults != null) {
            ArrayList<String> tagsId = new ArrayList<>();
            for (PodCastTagResultEntity tagResult : tagResults) {
                tagsId.add(tagResult.getId());
            }
            createWorkBean.setSelectedTagsId(tagsId);
        }

        if (tagUsers != null) {
            // Only the user ids of tagged users are stored, not their names.
            ArrayList<String> tagUserIds = new ArrayList<>();
            for (PodCastUserBean tagUser : tagUsers) {
                tagUserIds.add(tagUser.getUserId());
            }
            createWorkBean.setTagUserIds(tagUserIds);
        }

        // A dialog pick wins over a non-null albumId from albumHead, a draft or the server.
        if (album != null) {
            createWorkBean.setAlbumId(album.getId());
            createWorkBean.setAlbumName(album.getTitle());
        } else if (albumId != null) {
            createWorkBean.setAlbumId(albumId);
            createWorkBean.setAlbumName(albumName);
        }

        createWorkBean.setTitle(etContent.getText().toString());
        createWorkBean.setAudioPath(audioPath);
        createWorkBean.setDuration(duration);

        // An empty path gives a size of 0; for published works the 200 MB check in submit keeps
        // the length within int range.
        createWorkBean.setSize(TextUtils.isEmpty(audioPath) ? 0 : (int) new File(audioPath).length());
        createWorkBean.setDraft(draft);
        // The row is matched on createTime, so a restored draft is updated in place instead of
        // being added again.
        createWorkBean.saveOrUpdateAsync("createTime=? ", String.valueOf(createWorkBean.getCreateTime())).listen((it) -> {
            // After publishing, the user is sent to the creations list before this screen closes;
            // saving a draft just closes it.
            if (draft == 0) {//发布跳转我的创作
                PodCastMyCreationsListActivity.start(PodCastCreatePublishActivity.this, 1);
            }
            finish();
        });
    }

    private void restoreDraft(PodCastCreateWorkBean bean) {
        if (bean == null) {
            LogUtils.error("PodCastCreatePublishActivity", "草稿数据为空=========");
            return;
        }
        audioPath = bean.getAudioPath();
        // Copying createTime links later saves to the same stored draft row.
        createWorkBean.setCreateTime(bean.getCreateTime());
        duration = bean.getDuration();
        // A draft with no stored duration gets one measured from its audio file.
        if (duration == 0) {
            duration = MediaUtil.getDuration(audioPath);
        }
        showAudioPreview(audioPath, duration);
        etContent.setText(bean.getTitle() == null ? "" : bean.getTitle());

        selectedTagIds = bean.getSelectedTagsId();
        // A draft without tag ids shows a blank count instead of 0.
        tagItem.setValue(selectedTagIds == null ? "" : String.valueOf(selectedTagIds.size()));

        String albumName;
        // An album passed in by the caller replaces the album stored in the draft; the assignment
        // sets both the local name and the field.
        if (albumHead != null) {
            albumId = albumHead.getAlbumId();
            albumName = this.albumName = albumHead.getAlbumTitle();
        } else {
            albumId = bean.getAlbumId();
            albumName = this.albumName = bean.getAlbumName();
        }
        albumItem.setValue(albumName == null ? "" : albumName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
