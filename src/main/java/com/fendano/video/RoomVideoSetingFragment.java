/*
 * Shows a full-height bottom sheet for a video room, where the local user switches their own audio
 * and video streams, raises a hand, opens chat and manages the other participants. onViewCreated
 * reads the arguments that newInstance stored, and bindViews then wires the controls and calls
 * loadSetup. loadSetup posts to the setup endpoint and fills the shared participants list with
 * section header strings and SetupParticipant rows, which SetingAdapter shows. Mute and remove
 * requests go through the same HttpClient, change that list in place and refresh the adapter.
 * Results reach the host only through the Listener given to setListener.
 */
package com.fendano.video;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fendano.video.adapter.SetingAdapter;
import com.fendano.video.bean.CallActionItem;
import com.fendano.video.bean.SetupParticipant;
import com.fendano.video.bean.SetupResponData;
import com.fendano.video.call.ActionDialogUtil;
import com.fendano.video.call.CallMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's member-action callbacks as well as click handling, so the voice and
 * remove buttons on each row lead back into muteMember and removeMember here.
 */
public class RoomVideoSetingFragment extends BottomSheetDialogFragment implements View.OnClickListener, SetingAdapter.OnMemberActionListener {
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    protected static final String ROOM_SID = "extra_input_roomsid";
    protected static final String IS_AUDIO = "extra_input_isaduio";
    protected static final String IS_VIDEO = "extra_input_isvideo";

    protected ImageView closeBg, handUpImg, chatImg;
    protected TextView voiceInfoText, videoInfoText, noDataText;
    protected String roomId = "";
    /**
     * Starting states for the two switches, copied from the arguments; they are not updated when
     * the user flips a switch.
     */
    protected boolean isVideo, isAudio;
    RecyclerView memberList;
    /**
     * Holds String section headers mixed with SetupParticipant rows, so every scan checks
     * instanceof; the adapter gets this same list, so in-place edits show after
     * notifyDataSetChanged.
     */
    private List<Object> participants = new ArrayList<>();
    protected SetingAdapter adapter;
    private Switch voiceSwitch;
    private Switch videoSwitch;
    /**
     * Stays null until setListener is called; every callback checks for null, so with no listener
     * the actions do nothing.
     */
    private Listener listener;
    private ProgressBar progressBar;

    /**
     * Assigned only inside the runnable posted from onStart, so it is null before that runs.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View view, float v) {

        }

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // Dragging the sheet fully down hides it; dismissing here removes the fragment too,
            // instead of leaving an invisible dialog behind.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    /**
     * Shows the dialog right away on the activity's support fragment manager; the caller attaches
     * a listener to the returned instance.
     */
    public static RoomVideoSetingFragment newInstance(RoomVideoBaseActivity activity,String roomId, boolean isVideo, boolean isAudio){
        Bundle args = new Bundle();
        args.putString(ROOM_SID,roomId);
        args.putBoolean(IS_VIDEO,isVideo);
        args.putBoolean(IS_AUDIO,isAudio);

        RoomVideoSetingFragment instance = new RoomVideoSetingFragment();
        instance.setArguments(args);
        instance.show(activity.getSupportFragmentManager(),instance.getTag());

        return instance;
    }
    /**
     * An empty override, so none of the superclass dialog setup runs here; the content comes only
     * from onCreateView.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ty_video_setting_layout,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Forcing the material sheet container to MATCH_PARENT lets the sheet take the full
            // screen height.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final View contentView = getView();
        // Posted so that it runs after layout, when the content view has been attached to the
        // CoordinatorLayout child whose layout params carry the BottomSheetBehavior.
        contentView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        View parent = (View) contentView.getParent();
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
                        CoordinatorLayout.Behavior behavior = params.getBehavior();
                        bottomSheetBehavior = (BottomSheetBehavior<View>) behavior;
                        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
                        // Setting the peek height to the full display height makes the sheet open
                        // fully expanded; on a 2000 px tall display the peek is 2000, so the whole
                        // sheet shows at once.
                        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                        bottomSheetBehavior.setPeekHeight(height);
                        // Clears the container's default background so the layout's own background
                        // is what shows.
                        parent.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
        );
    }

    /**
     * true means the stream is on, so the label offers to turn it off; false offers to turn it on.
     */
    protected void updateVoiceText(boolean isShowStopPlay){
        if (isShowStopPlay){
            voiceInfoText.setText(StringUtils2.getString(R.string.ty_video_turn_off_your_audio_stream));
        }else {
            voiceInfoText.setText(StringUtils2.getString(R.string.ty_video_turn_on_your_audio_stream));
        }
    }
    protected void updateVideoText(boolean isShowStopPlay){
        if (isShowStopPlay){
            videoInfoText.setText(StringUtils2.getString(R.string.ty_video_colse_your_own_video_stream));
        }else {
            videoInfoText.setText(StringUtils2.getString(R.string.ty_video_open_your_own_video_stream));
        }
    }


    /**
     * Must run after roomId, isAudio and isVideo are read, and before loadSetup, which needs
     * progressBar, memberList and noDataText to be found already.
     */
    protected void bindViews(View view){

        voiceInfoText = view.findViewById(R.id.ty_tv_voice_info);
        videoInfoText = view.findViewById(R.id.ty_tv_video_info);
        closeBg = view.findViewById(R.id.ty_setting_close_bg);
        handUpImg = view.findViewById(R.id.ty_video_hand_up_img);
        chatImg = view.findViewById(R.id.ty_video_chat_img);

        closeBg.setOnClickListener(this);
        chatImg.setOnClickListener(this);

        memberList =view.findViewById(R.id.bt_video_member);
        progressBar = view.findViewById(R.id.stup_progressBar);
        noDataText = view.findViewById(R.id.no_data_tv);
        voiceSwitch = view.findViewById(R.id.voice_stream_switch);
        videoSwitch = view.findViewById(R.id.video_stream_switch);

        // The initial state is set before the change listeners are attached, so restoring it does
        // not report a toggle to the host.
        voiceSwitch.setChecked(isAudio);
        videoSwitch.setChecked(isVideo);

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The label changes only when a listener is present, so with none the switch moves
                // but its text keeps the old wording.
                if (listener != null){
                    listener.onVoiceToggled(b);
                    updateVoiceText(b);
                }
            }
        });
        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null){
                    listener.onVideoToggled(b);
                    updateVideoText(b);
                }
            }
        });
        handUpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onHandUpClick();
                }
            }
        });
        // The no-data text doubles as a retry button after a failed load.
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataText.setVisibility(View.GONE);
                loadSetup();
            }
        });
        // Sets the labels to match the starting switch states, because no change event fires for
        // them.
        updateVoiceText(isAudio);
        updateVideoText(isVideo);
        loadSetup();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments set by newInstance; roomId is sent with every request.
        roomId = getArguments().getString(ROOM_SID);
        isVideo = getArguments().getBoolean(IS_VIDEO);
        isAudio = getArguments().getBoolean(IS_AUDIO);
        bindViews(view);
    }

    @Override
    public void onClick(View v) {
        // Handles only the close background and the chat image; the hand-up image has its own
        // listener.
        if (v.getId() == R.id.ty_setting_close_bg){
            dismiss();
        }else if (v.getId() == R.id.ty_video_chat_img){
            if (listener != null){
                listener.onChatClick();
            }
        }
    }
    /**
     * Hides both the list and the no-data text and shows only the progress bar until
     * onSetupResponse decides what to show.
     */
    protected void loadSetup(){
        noDataText.setVisibility(View.GONE);
        memberList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Each request gets a fresh traceId from CallManager, and the same value is also stored as
        // the call title.
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/v2/setup")
                .addParam("roomUniqueName", (Object) roomId)
                .addParam("traceId", (Object) traceId);

        HttpClient.getInstance().execute(request, resp -> RoomVideoSetingFragment.this.onSetupResponse(resp));
    }

    /**
     * A successful response with data rebuilds the list; a successful one without data leaves both
     * the list and the no-data text hidden; a failure shows the tap-to-retry text. The progress
     * bar is hidden in all three cases.
     */
    private void onSetupResponse(BaseResp resp) {
        if (resp.isOk()) {
            SetupResponData res = resp.getData(SetupResponData.class);
            if (res != null) {
                memberList.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // populateMembers only appends, so without this clear a reload would duplicate
                // every row.
                participants.clear();

                populateMembers(res);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Removes the member locally as soon as the request is sent, whatever the server replies; the
     * host is told only when the reply is ok.
     */
    protected void removeMember(final String toId){
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/v2/remove")
                .addParam("toId", (Object) toId)
                .addParam("roomUniqueName", (Object) roomId)
                .addParam("traceId", (Object) traceId);
        HttpClient.getInstance().execute(request, resp -> RoomVideoSetingFragment.this.onRemoveResponse(toId,resp));
        // Walks backward so removing index i does not shift entries not yet visited, and matches
        // ids ignoring case; [header, A, B, a] with toId "a" removes indexes 3 and 1, leaving
        // [header, B]. The header stays even if its section becomes empty.
        for (int i = participants.size()  - 1; i > -1; i--) {
            Object obj = participants.get(i);
            if (obj instanceof SetupParticipant) {
                SetupParticipant part = (SetupParticipant)obj;
                if (part.getUserId().equalsIgnoreCase(toId)) {
                    participants.remove(i);
                }
            }
        }

        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the removal to the host only on an ok reply; a failed reply leaves the local list
     * without the member.
     */
    private void onRemoveResponse(String toId,BaseResp resp) {
        if (resp.isOk() && listener != null){
            listener.onMemberRemoved(toId);
        }
    }

    /**
     * The status is sent unchanged; it is 1 from the row's voice button, or the chosen
     * CallActionItem type from the long-press menu.
     */
    protected void muteMember(final String toId, final int status){
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/v2/mute")
                .addParam("toId", (Object) toId)
                .addParam("roomUniqueName", (Object) roomId)
                .addParam("status", Integer.valueOf(status))
                .addParam("traceId", (Object) traceId);
        HttpClient.getInstance().execute(request, resp -> RoomVideoSetingFragment.this.onMuteResponse(toId,status,resp));
    }
    private void onMuteResponse(String toId,final int status, BaseResp resp) {
        if (resp.isOk()){
            // An ok reply whose data value equals "9001" (ignoring case) is handled as a failed
            // mute: a toast is shown and the local status is left unchanged.
            String errorCode = (String)resp.getBasicValue("data");
            if (errorCode != null && errorCode.equalsIgnoreCase("9001")) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.ty_video_mute_failed));
            } else {
                RoomVideoSetingFragment.Listener listener = this.listener;
                // Updates every row whose id matches ignoring case; headers are skipped by the
                // instanceof check.
                for (Object obj : participants) {
                    if (obj instanceof SetupParticipant) {
                        SetupParticipant part = (SetupParticipant) obj;
                        if (part.getUserId().equalsIgnoreCase(toId)) {
                            part.setStatus(status);
                        }
                    }
                }

                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Builds the list as the on-call header, the on-call participants minus the local user, then
     * the not-on-call header and all its entries. For onCall [me, X] and notOnCall [Y] the list
     * becomes [on-call header, X, not-on-call header, Y]. The on-call header is added even when
     * the local user is its only entry.
     */
    protected void populateMembers(SetupResponData resData) {
        List<SetupParticipant> onParts = resData.getOnCall();
        if (onParts != null && onParts.size() > 0) {
            // Add the on call header
            participants.add(StringUtils2.getString(R.string.ty_video_oncall));
            for (SetupParticipant part : onParts) {
                if (!part.getUserId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                    participants.add(part);
                }
            }
        }

        List<SetupParticipant> notOnParts = resData.getNotOnCall();
        if (notOnParts != null && notOnParts.size() > 0) {
            // Add the not on call header
            participants.add(StringUtils2.getString(R.string.ty_video_notoncall));

            participants.addAll(notOnParts);
        }

        // Called on every successful load, so each reload gets a new adapter.
        setupAdapter();
    }

    /**
     * Replaces any previous adapter and layout manager and registers the row and long-press
     * listeners again.
     */
    protected void setupAdapter(){
        adapter = new SetingAdapter(participants,getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(adapter);
        adapter.setMemberListener(this);
        adapter.setLongClickListener(new SetingAdapter.OnMemberLongClickListener() {
            @Override
            public void onMemberLongClick(int position, final String userId, final String actionType, final String extra, final int status, final int eType) {
                showMemberMenu(position,userId,actionType,extra,status,eType);
            }
        });
    }

    /**
     * Maps the menu choice by position: index 0 passes the member action to the host; the last
     * index, when there is more than one item, removes the member if status is above 1 and
     * otherwise passes the action on; any other index mutes using that item's type. With three
     * items and status 2, index 2 removes, index 1 mutes and index 0 notifies.
     */
    protected void showMemberMenu(int position,final String userId, final String actionType, final String extra, final int status, final int eType){
        CallMenuHelper.showMemberActions(getContext(), position,userId,status,eType, new ActionDialogUtil.ActionItemClickListener() {
            @Override
            public void onItemClick(List list, int position) {
                if (position == 0) {
                    notifyMemberAction(userId,actionType,extra);
                } else if (position == list.size() - 1 && list.size() > 1) {
                    if (status > 1) {
                        removeMember(userId);
                    } else {
                        notifyMemberAction(userId,actionType,extra);
                    }
                } else if (list != null) {
                    Object obj =  list.get(position);
                    if (obj instanceof CallActionItem){
                        muteMember(userId,((CallActionItem) obj).getType());
                    }
                }
            }
        });
    }

    protected void notifyMemberAction(final String userId, String actionType, String extra){
        if (listener != null){
            listener.onMemberAction(userId,actionType,extra);
        }
    }

    /**
     * The row's voice button always sends status 1.
     */
    @Override
    public void onVoiceToggle(int position, final String userId) {
        muteMember(userId,1);
    }

    @Override
    public void onMemberRemove(int position, final String userId) {
        removeMember(userId);
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }
    /**
     * Any member status change reloads the whole list from the server; only toId is used, and only
     * for the log line.
     */
    public void onMemberStatusChange(String toId, int status, int eType) {
        LogUtils.logFormattedWithTag("memberStatusChange", "========================" + toId);
        loadSetup();
    }

    /**
     * Callbacks the host implements to act on this sheet's controls and on member actions.
     */
    public interface Listener{
        void onChatClick();
        void onHandUpClick();
        void onMemberAction(String userId, String actionType, String extra);
        void onMemberRemoved(String toId);
        void onVoiceToggled(boolean value);
        void onVideoToggled(boolean value);
    }
}
