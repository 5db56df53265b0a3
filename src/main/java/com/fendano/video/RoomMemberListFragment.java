/*
 * Shows a bottom sheet for choosing video-call participants from the user's friends and, when a
 * group id is given, from that group's members. Friends load first through FriendDao. Only after
 * they arrive is the group info requested, and its members are appended, with one shared set of
 * seen user ids dropping repeats across both loads. Ids passed as excluded are flagged as already
 * added. Tapping a row moves that person into the VideoSelectMemberView and flags them, and
 * removing them there clears the flag. The search box filters the shown list by phone or nickname,
 * and the done button hands the chosen friends to the SelectionListener.
 */
package com.fendano.video;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.SuperSearchView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fendano.video.adapter.ParticipantAdapter;
import com.fendano.video.bean.VideoParticipant;
import com.fendano.video.view.VideoSearchView;
import com.fendano.video.view.VideoSelectMemberView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * participants is the master list that holds the isAdd flags, while the adapter may be showing a
 * filtered list built from it by filterMembers.
 */
public class RoomMemberListFragment extends BottomSheetDialogFragment implements View.OnClickListener, ParticipantAdapter.OnItemClickListener, VideoSelectMemberView.OnSelectCallback {
    private ImageView cancelImage, doneImage;
    private RecyclerView recyclerView;
    private ParticipantAdapter adapter;
    private List<VideoParticipant> participants = new ArrayList<>();
    private VideoSelectMemberView selectView;
    private SelectionListener selectionListener;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    protected String groupId;//群ID
    /**
     * Read only by loadFriends, where the value 6 switches the specific argument of findFriends to
     * true.
     */
    private int memberType = 0;
    private VideoSearchView searchView;

    /**
     * Shows the sheet immediately and returns it, so the caller sets the SelectionListener after
     * showing it. Both id lists are cast to ArrayList for the Bundle, so callers must pass
     * ArrayList instances or the cast throws ClassCastException.
     */
    public static RoomMemberListFragment newInstance(RoomVideoBaseActivity activity, String groupId, List<String> includeUserIds, List<String> excludeUserIds){
        Bundle bundle = new Bundle();
        bundle.putString("startGroupId" , groupId);
        bundle.putStringArrayList("includeIds" , (ArrayList<String>) includeUserIds);
        bundle.putStringArrayList("excludeIds" , (ArrayList<String>) excludeUserIds);
        RoomMemberListFragment fragment = new RoomMemberListFragment();
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // The design_bottom_sheet container is stretched to full height, so the sheet can
            // expand over the whole screen beyond its peek height.
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final View view = getView();
        // Posted so it runs after layout, when the view is attached to the CoordinatorLayout
        // parent whose params carry the BottomSheetBehavior. Before layout, that cast has nothing
        // to read.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
                // The peek height is five sixths of the display height; for example, a 1920-pixel
                // display gives 1920 * 5 / 6 = 1600 pixels.
                int peekHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 5 / 6;
                bottomSheetBehavior.setPeekHeight(peekHeight);
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ty_member_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument lists replace the empty defaults. They should be non-null, because
        // markAddedParticipants iterates excludeIds and onItemClick adds up the sizes of both
        // lists.
        groupId = getArguments().getString("startGroupId");
        includeIds = getArguments().getStringArrayList("includeIds");
        excludeIds = getArguments().getStringArrayList("excludeIds");

        initViews(view);
    }

    List<String> includeIds = new ArrayList<>();
    List<String> excludeIds = new ArrayList<>();

    protected void initViews(View view) {
        selectView = view.findViewById(R.id.select_view);
        selectView.setOnSelectCallback(this);
        
        doneImage = view.findViewById(R.id.done_img);
        cancelImage = view.findViewById(R.id.cancel_img);
        recyclerView = (RecyclerView) view.findViewById(R.id.bt_video_friends);
        adapter = new ParticipantAdapter(participants, getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        searchView = view.findViewById(R.id.ty_video_searchLayout);

        // 加载好友信息
        loadFriends();
        adapter.setListener(this);
        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This is the second listener set on doneImage, and the one it keeps. It reports the
        // select view's current friend list and closes the sheet only when a SelectionListener has
        // been set; otherwise the tap does nothing.
        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RoomMemberListFragment.this.selectionListener != null) {
                    RoomMemberListFragment.this.selectionListener.onSelected(selectView.getFriendList());
                    dismiss();
                }
            }
        });
        searchView.setSearchHint(getString(R.string.common_ctrl_search));
        searchView.setOnSearchListener(new SuperSearchView.OnSearchListener() {
            @Override
            public void onSubmit(String query) {
            }

            @Override
            public void onSearch(String text) {
                filterMembers(text);
            }

            @Override
            public void onCancel() {
                // Cancelling the search shows the full master list again, including any isAdd
                // flags changed while a filter was active.
                updateAdapter(participants);
            }
        });
    }

    public void loadGroupInfo(String gid, List<String> includeUserIds, List<String> excludeUserIds) {
        // Asks for the group's info with lastUpdateTime sent as "0"; the response comes back
        // through onGroupInfoResponse.
        HttpRequest request = HttpRequest.create("/group/info")
                .addParam("gid", (Object) gid)
                .addParam("lastUpdateTime", (Object) "0");
        HttpClient.getInstance().enqueue(request, resp -> onGroupInfoResponse(resp));
    }

    private void onGroupInfoResponse(BaseResp resp) {
        // A failed response leaves the list as the friend load built it.
        if (resp.isOk()) {
            GroupInfoBean groupInfoBean = resp.getData(GroupInfoBean.class);
            addGroupMembers(groupInfoBean.getMembers());
        }
    }

    protected void addGroupMembers(List<GroupMemberBean> members) {
        if (members == null) {
            return;
        }
        List<VideoParticipant> newList = new ArrayList<>();
        for (GroupMemberBean bean : members) {
            // Members with an empty id, and the signed-in user (compared without regard to case),
            // are skipped.
            if (!TextUtils.isEmpty(bean.getUserId()) && !bean.getUserId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                VideoParticipant participant = new VideoParticipant(bean.getUserId(), bean.getThumbnail(), bean.getNickName());
                newList.add(participant);
            }
        }
        // removeDuplicates remembers every id it has passed, so group members who were already
        // loaded as friends are dropped here rather than added twice.
        newList = removeDuplicates(newList);
        participants.addAll(newList);
        // The flags are reapplied over the whole list so that newly added group members listed in
        // excludeIds show as added.
        markAddedParticipants();
        if (adapter != null) {
            adapter.setParticipants(participants);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadFriends() {
        boolean specific = memberType == 6;
        FriendDao.getInstance().findFriends(false, specific, list -> onFriendsLoaded(list));
    }

    private void onFriendsLoaded(List<Friend> list) {
        populateFriends(list);
    }

    protected void populateFriends(List<Friend> list) {
        if (list == null) {
            return;
        }
        // The master list is rebuilt from scratch on each friend load. The processedUserIds set is
        // not cleared, so a second load would filter out every id seen before.
        this.participants.clear();
        for (Friend friend : list) {
            VideoParticipant participant = new VideoParticipant(friend.getUserId(), friend.getTargetImage(), friend.getRemarkOrNickName());
            participant.mobileCode = friend.getMobileCode();
            participant.mobile = friend.getMobile();
            this.participants.add(participant);
        }
        // The result of removeDuplicates replaces participants, so only first occurrences of each
        // user id remain, matched exactly with case counting.
        participants = removeDuplicates(participants);
        markAddedParticipants();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Group members are fetched only after friends are in place, which keeps the friend
        // entries ahead of group entries and lets deduplication favour them.
        if (!TextUtils.isEmpty(groupId)) {
            loadGroupInfo(groupId, includeIds, excludeIds);
        }
    }

    protected void markAddedParticipants() {
        if (participants.size() > 0) {
            // For each excluded id, only the first participant with that id, compared without
            // regard to case, is flagged; empty ids are ignored.
            for (String id : excludeIds) {
                for (VideoParticipant participant : participants) {
                    if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(participant.userId)) {
                        participant.isAdd = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(int position, VideoParticipant participant) {
        // The cap counts selected, excluded and included users together. For example, 10 + 5 + 4 =
        // 19 is refused with a toast, while 9 + 5 + 4 = 18 passes and the click adds a tenth
        // selection.
        if ((selectView.getFriendList().size() + excludeIds.size() + includeIds.size()) > 18) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_more_then_ty_bt));
            return;
        }

        if (participant == null) {
            return;
        }

        if (TextUtils.isEmpty(participant.userId)) {
            return;
        }

        // The master list is searched by id, so the flag lands on the master entry even when the
        // clicked item came from a filtered list.
        if (this.participants != null && this.participants.size() > 0) {
            // The entry in the full participants list with the clicked participant's id is
            // marked as added, whatever list the adapter is currently showing.
            for (VideoParticipant p : this.participants) {
                if (p != null && participant.userId.equalsIgnoreCase(p.userId)) {
                    p.isAdd = true;
                    break;
                }
            }
            // A Friend is built from the participant's id, nickname and image, because the select
            // view and the listener work with Friend objects.
            Friend friend = new Friend();
            friend.setUserId(participant.userId);
            friend.setNickname(participant.nickName);
            friend.setImage(participant.image);
            selectView.addMember(friend);
            // selectedFriends mirrors the select view so that onRemove can rebuild it with
            // setMembers.
            selectedFriends.add(friend);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private List<Friend> selectedFriends = new ArrayList<>();

    @Override
    public void onRemove(Friend friend) {
        if (friend == null) {
            return;
        }
        // Every master entry with the removed id, compared without regard to case, has its flag
        // cleared, not just the first.
        for (VideoParticipant vp : participants) {
            if (vp != null) {
                if (vp.userId.equalsIgnoreCase(friend.getUserId())) {
                    vp.isAdd = false;
                }
            }
        }
        if (selectedFriends != null && selectedFriends.size() > 0) {
            // The scan runs from the end and removes only the last matching entry, so one removal
            // undoes one addition.
            for (int i = selectedFriends.size() - 1; i > -1; i--) {
                if (selectedFriends.get(i).getUserId().equalsIgnoreCase(friend.getUserId())) {
                    selectedFriends.remove(i);
                    break;
                }
            }
        }
        // The select view is reset from the mirror list rather than removing a single item itself.
        selectView.setMembers(selectedFriends);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfirm(List<Friend> friendList) {

    }

    public interface SelectionListener {
        void onSelected(List<Friend> selectedFriends);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Swiping the sheet fully down to hidden closes the fragment instead of leaving an
            // invisible dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    public void filterMembers(String text) {
        List<VideoParticipant> filteredList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(text)) {
                updateAdapter(participants);
            } else {
                filteredList.clear();
                // The query is normalized once, and matchesParticipant normalizes again before
                // matching.
                String filterString = StringUtils2.normalize(text);
                for (VideoParticipant member : participants) {
                    if (matchesParticipant(filterString, member)) {
                        filteredList.add(member);
                    }
                }
                updateAdapter(filteredList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the unfiltered master list is shown, so the list never stays empty
            // because of a matching error.
            updateAdapter(participants);
        }
    }

    public void updateAdapter(List<VideoParticipant> list) {
        if (adapter != null) {
            adapter.setParticipants(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 匹配特定参与者的方法，根据电话号码或昵称判断是否匹配。
     *
     * @param text       – 匹配的过滤文本
     * @param participant – 当前参与者对象
     * @return 如果匹配则返回 true，否则返回 false
     */
    public static boolean matchesParticipant(String text, VideoParticipant participant) {
        String phonenumber = "";
        if (StringUtils2.isNotEmpty(participant.mobile)) {
            // With a mobile code of 44 and a mobile of 7000, the phone candidate becomes
            // "+447000". Without a mobile it stays empty, and only the nickname, passed twice, is
            // left as a candidate.
            phonenumber = "+" + participant.mobileCode + participant.mobile;
        }
        if (StringUtils2.containsAny(StringUtils2.normalize(text), new String[]{phonenumber,
                participant.nickName, participant.nickName})) {
            return true;
        }
        return false;
    }

    /**
     * This set lives as long as the fragment and is shared by every removeDuplicates call. That
     * shared state is what lets the group load skip ids already taken by friends.
     */
    private Set<String> processedUserIds = new HashSet<>();

    public List<VideoParticipant> removeDuplicates(List<VideoParticipant> participantList) {
        List<VideoParticipant> result = new ArrayList<>();
        if (participantList != null) {
            for (VideoParticipant participant : participantList) {
                // Order is preserved, and the first participant seen with an id wins; later ones
                // are dropped.
                if (!processedUserIds.contains(participant.userId)) {
                    result.add(participant);
                    processedUserIds.add(participant.userId);
                }
            }
        }
        return result;
    }
}
