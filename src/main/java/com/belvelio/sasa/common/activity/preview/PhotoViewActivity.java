/*
 * Full-screen pager that previews a list of images and videos, given either as path or URL strings
 * or as chat messages. It offers saving, deleting, forwarding, sharing, opening the chat's media
 * history and reading QR codes from the shown image. Callers start it through start2 or
 * startWithChat; onCreate and initViews read their extras, and the integer type decides which
 * toolbar and buttons appear. PhotoViewPagerAdapter supplies the pages and a map of video players
 * by position, which the page listener and onPause drive. Background saves report back through
 * messageHandler, and deletions are broadcast on LiveBus so that any observer, this screen
 * included, can react.
 */
package com.belvelio.sasa.common.activity.preview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.SaSaCall;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.mvvm.SaSaCallViewModel;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageCache;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.FileShare;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.view.HackyViewPager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends AbsLifecycleActivity<SaSaCallViewModel> {
    private HackyViewPager viewPager;
    private ImageView saveButton,albumButton,moreButton;
    private LinearLayout topBar;
    private PhotoViewPagerAdapter pagerAdapter;
    /**
     * Holds either String entries or MyMessage entries, depending on the launcher. Forward, share
     * and delete cast the current entry to MyMessage.
     */
    private List medias;
    /**
     * Position of the page on screen. onPageSelected updates it, and the save, delete and more
     * actions read it.
     */
    private int currentIndex = 0;
    /**
     * Display mode from the type extra: 1 adds an album text button, 2 shows the full-screen chat
     * toolbar, 3 only changes the title, and 4 shows a full-screen toolbar with just close. Mode 2
     * also sends saved images to the cache directory.
     */
    private int mediaType;
    /**
     * Brings the results of background save threads back to the main thread; see mHandlerCallback
     * for the message codes.
     */
    private Handler messageHandler;

    private boolean showAlbum;
    private String chatId;
    private int chatType;

    /**
     * Copies the strings into an ArrayList so the extra is Serializable. The type is passed
     * through unchanged and selects the display mode.
     */
    public static void start2(Context context, List<String> imgs, int currentIndex,int type) {
        List<String> list = new ArrayList<>();
        list.addAll(imgs);
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("index", currentIndex);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Always launches in mode 2 with chat messages. showAlbum controls the album button, and
     * chatType with chatId are handed to the media history screen when that button is pressed.
     */
    public static void startWithChat(Context context, List<MyMessage> imgs, int currentIndex, int chatType,String chatId,boolean showAlbum) {
        List<MyMessage> list = new ArrayList<>();
        list.addAll(imgs);
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("type", 2);
        intent.putExtra("index", currentIndex);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatId",chatId);
        intent.putExtra("showAlbum",showAlbum);
        context.startActivity(intent);
    }

    /**
     * Message codes: 0 toasts the saved path from msg.obj, 1 toasts a failure, and 2 makes the
     * save button clickable again. A null saveButton means initViews has not run yet, so the
     * message is ignored.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(saveButton==null) return false;
            if (msg.what == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_download_to) + " \"" + msg.obj + "\"");
            } else if (msg.what == 1) {
                ToastUtil.showCustomToastRes(R.string.common_tip_download_fail);
            } else if (msg.what == 2) {//可以重新点击
                saveButton.setClickable(true);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is the field's current value, 0, which matches none of the modes handled in
        // initViews.
        mediaType = getIntent().getIntExtra("type", mediaType);
        if (this.mediaType == 2||this.mediaType == 4) {
            // Window features must be requested before setContentView, so this check for the two
            // full-screen modes comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.photoview_page);
        messageHandler = new Handler(mHandlerCallback);
        initViews();
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.common_txt_my_image));
        viewPager = findViewById(R.id.viewpage);
        saveButton = findViewById(R.id.iv_save);
        topBar=findViewById(R.id.ll_top);
        albumButton=findViewById(R.id.iv_album);
        moreButton=findViewById(R.id.iv_more);

        saveButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Both extras are required; without them the activity finishes.
        if (getIntent().hasExtra("list") && getIntent().hasExtra("index")) {
            medias = (List) getIntent().getSerializableExtra("list");
            currentIndex = getIntent().getIntExtra("index", 0);
        } else {
            finish();
        }

        showAlbum=getIntent().getBooleanExtra("showAlbum",false);
        chatId=getIntent().getStringExtra("chatId");
        chatType=getIntent().getIntExtra("chatType",0);

        pagerAdapter = new PhotoViewPagerAdapter(this, medias);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex);
        //判断是图片还是视频
        saveButton.setVisibility(MediaUtil.isVideo(pagerAdapter.getItemUrl(currentIndex)) ? View.GONE : View.VISIBLE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Selecting a video page hides save and plays the video. A paused player resumes
                // where it stopped; any other state calls startPlayLogic.
                if (MediaUtil.isVideo(pagerAdapter.getItemUrl(position))) {
                    saveButton.setVisibility(View.GONE);
                    VideoPlayer player = pagerAdapter.players.get(position);
                    //已暂停
                    if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {
                        player.onVideoResume();
                    } else {
                        player.startPlayLogic();
                    }
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //暂停正在播放的视频
                ArrayList<VideoPlayer> videoPlayers = new ArrayList<>(pagerAdapter.players.values());
                // Any change of scroll state pauses every player that is playing, so a video stops
                // while the user swipes away. The map values are copied into a list before the
                // loop.
                for (VideoPlayer player : videoPlayers) {
                    if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING)
                        player.onVideoPause();
                }
            }
        });

        if (mediaType == 1) {
            titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_album)).setOnClickListener(this);
        }else if(mediaType==2){
            titleBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            albumButton.setVisibility(showAlbum?View.VISIBLE:View.GONE);
            albumButton.setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);
        } else if (mediaType == 3) {
            setTitleText(StringUtils2.getString(R.string.common_txt_user_image));
        } else if (mediaType == 4) {
            titleBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            findViewById(R.id.iv_close).setOnClickListener(this);
        }

        // Every deletion broadcast, including the one confirmDelete posts, is checked against the
        // current page, so the preview closes when its message is removed.
        LiveBus.getInstance().with(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM, String.class).observe(this,msgId->{
            finishIfDeleted(msgId);
        });
    }

    private void finishIfDeleted(String msgId) {
        // Bounds and emptiness are checked first. A String entry is compared as a whole with the
        // id, and a MyMessage entry by getMsgId. The isFinishing check keeps a second finish from
        // running when this screen posted the deletion itself.
        if(StringUtils2.isNotEmpty(msgId) && medias!=null && currentIndex>=0 && currentIndex<medias.size()){
            Object item=medias.get(currentIndex);
            if(item instanceof String){
                if(!isDestroyed() && !isFinishing() && msgId.equals(item))
                    finish();
            }else if(item instanceof MyMessage){
                if(!isDestroyed() && !isFinishing() && msgId.equals(((MyMessage)item).getMsgId()))
                    finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Save is also reachable from the more menu; both read the current page's URL at click
        // time.
        if (clickedId==R.id.titleRightTv) {//返回本地相册
            LiveBus.getInstance().post(LiveBusKey.PHOTO_PREVIEW_RIGHT_CLICK,1);
            finish();
        } else if (clickedId==R.id.iv_save) {//保存图片
            saveMedia(pagerAdapter.getItemUrl(currentIndex));
        }else if (clickedId==R.id.iv_close) {//返回
            finish();
        } else if (clickedId == R.id.iv_delete) {//删除
            confirmDelete(pagerAdapter.getItemUrl(currentIndex));
        }else if(clickedId==R.id.iv_album){//打开相册
            RouteNavigator.toPhotoVideoHistory(chatType,chatId);
        }else if(clickedId==R.id.iv_more){//更多
            showMoreMenu(pagerAdapter.getItemUrl(currentIndex));
        }
    }

    private void showMoreMenu(String url) {
        // The list is built on each call. Share appears only for non-http items and QR recognition
        // only for non-video items, so positions differ between calls. For an http image the list
        // is forward, save, delete, identify QR code.
        ArrayList<String> actions=new ArrayList<>();
        actions.add(StringUtils2.getString(R.string.common_ctrl_forward));//转发
        actions.add(StringUtils2.getString(R.string.common_ctrl_save));//保存
        if(!url.startsWith("http")){
            actions.add(StringUtils2.getString(R.string.common_ctrl_share));
        }
        actions.add(StringUtils2.getString(R.string.common_ctrl_del));//删除
        if (!MediaUtil.isVideo(url)) {
            actions.add(StringUtils2.getString(R.string.common_ctrl_identify_qr_code));
        }

        DialogHelper.showActionSheet(PhotoViewActivity.this, actions, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] selected, int which) {
                // Because positions shift, the picked entry is matched by its label text rather
                // than by index. For example, which 2 on an http image is delete.
                String item=actions.get(which);
                if(item.equals(StringUtils2.getString(R.string.common_ctrl_forward))){
                    // Forward and share cast the current entry to MyMessage, so they expect the
                    // list from startWithChat.
                    MyMessage rawMsg=(MyMessage)medias.get(currentIndex);
                    TransferMessageData transMessage=new TransferMessageData(rawMsg);
                    RouteNavigator.toRecentSelectMultiple(transMessage);
                }else if(item.equals(StringUtils2.getString(R.string.common_ctrl_save))){
                    saveMedia(pagerAdapter.getItemUrl(currentIndex));
                }else if(item.equals(StringUtils2.getString(R.string.common_ctrl_share))){
                    MyMessage rawMsg=(MyMessage)medias.get(currentIndex);
                    FileShare.shareMessage(PhotoViewActivity.this,rawMsg);
                }else if(item.equals(StringUtils2.getString(R.string.common_ctrl_del))){
                    confirmDelete(url);
                }else if(item.equals(StringUtils2.getString(R.string.common_ctrl_identify_qr_code))){
                    // Decoding runs off the main thread because a remote image must be fetched
                    // over the network. onPostExecute then hands the result to handleQrResult on
                    // the main thread.
                    AsyncTask<Void, Void, String> t = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            return decodeQr(voids);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            handleResult(result);
                        }

                        protected String decodeQr(Void... voids){
                            String result;
                            // http URLs are downloaded and decoded by decodeRemoteQr; anything
                            // else is passed to the decoder as a local path.
                            result = url.startsWith("http") ? decodeRemoteQr(url) : QRCodeDecoder.syncDecodeQRCode(url);
                            return result;
                        }

                        protected void handleResult(String result){
                            handleQrResult(result);
                        }
                    };

                    t.execute();
                }
            }
        });
    }

    //删除消息
    private void confirmDelete(String url) {
        String confirmHint;
        String[] dialogItems;
        // Only the wording differs between video and image. The single dialog item has index 0,
        // which is the only choice acted on.
        if (MediaUtil.isVideo(url)) {
            confirmHint = StringUtils2.getString(R.string.common_tip_video_del);
            dialogItems = new String[]{StringUtils2.getString(R.string.common_txt_delete_video)};
        } else {
            confirmHint = StringUtils2.getString(R.string.common_tip_pic_del);
            dialogItems = new String[]{StringUtils2.getString(R.string.common_txt_delete_pic)};
        }

        DialogHelper.showActionDialog(PhotoViewActivity.this, "", confirmHint, dialogItems, true, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] selected, int which) {
                if (which == 0) {
                    try {
                        // A String entry fails this cast, which lands in the catch and shows the
                        // delete failure toast.
                        MyMessage delMsg = (MyMessage)medias.get(currentIndex);
                        MessageDao.getInstance().deleteMessage(delMsg.getMsgId(), count -> {
                            // The callback reports how many rows were removed. One or more is a
                            // success: the message id is broadcast before the page closes. Zero
                            // shows the failure toast.
                            if(count >=1){
                                LiveBus.getInstance().post(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM,delMsg.getMsgId());
                                (PhotoViewActivity.this).finish();//删除成功,关闭当前页面
                            }else{
                                ToastUtil.showCustomToastRes(R.string.common_tip_del_fail);
                            }
                        });
                    } catch (Exception e) {
                        ToastUtil.showCustomToastRes(R.string.common_tip_del_fail);
                    }
                }
            }
        });
    }

    private void saveMedia(final String url) {
        // The button stays unclickable until the save reports back, through message code 2 or the
        // download callbacks, so a second tap cannot start a parallel save.
        if(saveButton!=null) saveButton.setClickable(false);//禁止重复点击
        final boolean isVideo = MediaUtil.isVideo(url);
        // Videos go to the video directory. Images go to the cache directory in mode 2 and to the
        // picture directory otherwise.
        final File targetDir = isVideo ? FileUtils2.getVideoDir() : ( mediaType==2 ? FileUtils2.getCacheDir() : FileUtils2.getPictureDir());
        if (url.startsWith("http")) { //网络在线
            FileHttpUtil.downFile(targetDir, url, new FileDownloadCallback() {
                @Override
                public void onMainFailure(int code, String error_msg) {
                    ToastUtil.showCustomToastText(error_msg);
                    // A failed download may leave a partial file, which is deleted so the target
                    // directory keeps no broken copy.
                    File dlFile = getDownloadFile();
                    if (dlFile != null && dlFile.isFile() && dlFile.exists()) {
                        dlFile.delete();
                    }
                    if (saveButton != null) saveButton.setClickable(true);//可以重新点击
                }

                @Override
                public void onMainProgress(long total, long downloadIndex, boolean isComplete) { }

                @Override
                public void onMainResponse(File response) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_download_to) + " \"" + response.getPath() + "\"");
                    // The media scanner is told about the new file so that gallery apps list it.
                    ImageUtils2.notifyMediaScanner(PhotoViewActivity.this, response.getPath(), isVideo);
                    if (saveButton != null) saveButton.setClickable(true);
                }
            });
        } else {
            if (url.startsWith("Cache://")) {//缓存 Bitmap
                new Thread(() -> {
                        saveCacheImage(targetDir, url);
                }).start();
            } else {
                //拷贝到目标目录
                final String outPath = targetDir.getPath() + "/" + System.currentTimeMillis() + (url.lastIndexOf(".") >= 0 ? url.substring(url.lastIndexOf(".")) : "");
                // The copy is named by the current millisecond time plus the source's extension.
                // For example, .../photo.png copied at time 12345 becomes <targetDir>/12345.png; a
                // source with no dot gets no extension.
                new Thread() {
                    @Override
                    public void run() {
                        // Results go through messageHandler because this runs on a worker thread.
                        // The finally block sends code 2 after both success and failure,
                        // re-enabling the save button.
                        try {
                            FileUtils2.copyFile(url, outPath);
                            Message message = messageHandler.obtainMessage();
                            message.what = 0;
                            message.obj = outPath;
                            messageHandler.sendMessage(message);
                        } catch (Exception e) {
                            messageHandler.sendEmptyMessage(1);
                        } finally {
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                }.start();
            }
        }
    }

    private void saveCacheImage(File targetDir, String url) {
        String fileName = "" + System.currentTimeMillis();
        String subPath = targetDir.getPath() + "/" + fileName + ".jpg";
        Bitmap cacheBitmap = ImageCache.getInstance().getFromMemory(url);
        ImageCache.getInstance().putBitmap(targetDir.getAbsolutePath(), cacheBitmap);
        ImageUtils2.saveBitmap(PhotoViewActivity.this, cacheBitmap, fileName, targetDir.getAbsolutePath());
        Message message = messageHandler.obtainMessage();
        message.what = 0;
        message.obj = subPath;
        messageHandler.sendMessage(message);
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Any network, decode or QR failure yields null instead of an exception, and so does a stream
     * that is not an image. Try-with-resources closes the stream.
     */
    private static String decodeRemoteQr(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : QRCodeDecoder.syncDecodeQRCode(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playing videos; GSYVideoManager releases them all only in
        // onDestroy.
        ArrayList<VideoPlayer> videoPlayers = new ArrayList<>(pagerAdapter.players.values());
        for (VideoPlayer player : videoPlayers) {
            //正在播放
            if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING)
                player.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() { super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        // Queued success and failure toasts are discarded once the screen is destroyed.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
    }

    //SCAN START
    public void handleQrResult(final String result) {
        // Three outcomes: empty text shows a not-found toast, and text accepted by
        // SaSaCallUtil.isSasaScheme is parsed into a SaSaCall and dispatched by the view model.
        // Any other text appears in a dialog whose OK button copies it to the clipboard.
        if (StringUtils2.isEmpty(result)) {
            ToastUtil.showCustomToastRes(R.string.common_tip_no_qr_found);
        }else if (SaSaCallUtil.isSasaScheme(result)) {
            SaSaCall saSaCall = SaSaCallUtil.parseSaSaCall(result);
            viewModel.dispatchCall(saSaCall);
        } else {
            DialogHelper.showDialog(hostActivity, 0, StringUtils2.getString(R.string.common_ctrl_result), result, StringUtils2.getString(R.string.common_ctrl_copy), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(result);
                    ToastUtil.showCustomToastRes(R.string.common_tip_copy_success);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
    //SCAN END

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Non-empty messages posted by the view model are shown as toasts; empty ones are ignored.
        viewModel.getMessageLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showMessage(msg);
            }

            public void showMessage(@Nullable String msg) {
                if (StringUtils2.isNotEmpty(msg)) {
                    ToastUtil.showCustomToastText(msg);
                }
            }
        });
    }
}
