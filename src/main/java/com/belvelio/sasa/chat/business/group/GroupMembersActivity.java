/*
 * Shows a group's member list and lets the user search it, pick a member to @-mention, or
 * (depending on their own rank) promote, demote, remove or add members. Each onResume asks the
 * view model for group info, and the members LiveData feeds buildMemberList. That method fills
 * allItems with the full list, which may mix GroupMemberBean rows and a String header, and copies
 * it into displayItems, the list the adapter reads. Search swaps displayItems for filtered
 * results, and cancelling restores it from allItems. Member actions go through the view model,
 * which posts back an action code so the activity knows what succeeded and can reload.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

/**
 * Power values follow the adapter's comments: 1 is owner, 2 is admin and 3 is an ordinary member.
 */
public class GroupMembersActivity extends AbsLifecycleActivity<GroupMembersViewModel> {

    private SearchLayout searchLayout;

    private RecyclerView recyclerView; //群成员列表
    private MembersAdapter adapter;
    private String groupId; //当前群聊ID
    private String groupName; //当前群聊名
    private String groupImgs;
    /**
     * 0 means not yet known; buildMemberList resolves it once from the first member list that
     * arrives.
     */
    private int myPower; // 自己的权限
    /**
     * Read with a default of 1. When it is 1 and the user is an ordinary member (power 3), adding
     * contacts goes through inviteMembers and success only shows an "invitation sent" toast
     * instead of reloading.
     */
    private int joinAuth;
    /**
     * 1 means @-selection mode: tapping a row returns that member to the chat, management buttons
     * are hidden, and members already in atParts are left out.
     */
    private int pickMode;
    /**
     * Members already mentioned in the message being written; null when the page is opened through
     * the short start overload.
     */
    private ArrayList<MyMessageJson.AtPart> atParts;

    /**
     * Raw list that mixes GroupMemberBean rows with String titles; the adapter picks the row type
     * with instanceof.
     */
    private List displayItems = new ArrayList(); //当前显示的群成员
    private List allItems = new ArrayList(); //从接口获取到所有群成员列表
    /**
     * True only until the first load, so only that load may be answered from cache.
     */
    private boolean useCache = true;

    /**
     * 启动页面
     */
    public static void start(Activity activity, String groupId, String groupName, int joinAuth) {
        // Normal management mode: no prior mentions, empty group image and pickMode 0.
        start(activity, groupId, groupName, joinAuth, null, "", 0);
    }

    /**
     * 启动页面 at群成员
     */
    public static void start(Activity activity, String groupId, String groupName, int joinAuth, ArrayList<MyMessageJson.AtPart> members, String groupImgs, int pickMode) {
        // These extra keys must match those read in onCreate; note that pickMode travels under
        // "type".
        Intent intent = new Intent(activity, GroupMembersActivity.class);
        intent.putExtra("gid", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("members", members);
        intent.putExtra("type", pickMode);
        intent.putExtra("groupImgs", groupImgs);
        intent.putExtra("joinAuth", joinAuth);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        groupId = getIntent().getStringExtra("gid");
        groupName = getIntent().getStringExtra("groupName");
        groupImgs = getIntent().getStringExtra("groupImgs");
        // A missing joinAuth is treated as 1, the value that turns additions by ordinary members
        // into invitations.
        joinAuth = getIntent().getIntExtra("joinAuth", 1);
        pickMode = getIntent().getIntExtra("type", 0);
        // Unchecked cast; the result is null when no mention list was passed.
        atParts = (ArrayList<MyMessageJson.AtPart>) getIntent().getSerializableExtra("members");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on profile or contact pages show up when the
        // user returns.
        loadMembers();
    }

    /**
     * 获取群成员
     */
    private void loadMembers() {
        // Reads and clears the flag, so the first call passes true and every later call passes
        // false. Example: first onResume sends loadGroupInfo(gid, true), the second sends
        // loadGroupInfo(gid, false).
        boolean useCache = this.useCache;
        this.useCache = false;
        viewModel.loadGroupInfo(groupId, useCache);
    }

    // 初始化view
    private void initView() {
        setTitleText(StringUtils2.getString(R.string.chat_txt_group_members));
        titleBar2.addRightImage(R.drawable.chat_icon_add_member)
                .setOnClickListener(this::onAddMemberClick);

        searchLayout = findViewById(R.id.searchLayout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MembersAdapter();
        recyclerView.setAdapter(adapter);

        searchLayout.setSearchHint(StringUtils2.getString(R.string.common_ctrl_search));
        searchLayout.setup(baseActivity, new View[]{titleBar2}, null, new SearchLayout.SearchListener() {
            @Override
            public void onTextChanged2(String text) {
                //搜索成员
                viewModel.filterMembers(allItems, text);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                // Restores the full list without a network call.
                displayItems.clear();
                displayItems.addAll(allItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSubmit(String s) {
            }
        });
    }

    /**
     * 邀请加入
     */
    private void onAddMemberClick(View view) {
        // Uses the last list the view model posted, so the button does nothing before the first
        // load arrives. The chosen contacts come back through the LiveBus event handled by
        // onContactsSelected.
        List<GroupMemberBean> members = viewModel.getMembers2().getValue();
        if (members != null){
            ArrayList<String> userIds = viewModel.getUserIds(members);
            RouteNavigator.toContactsInclude(userIds);
        }

    }

    @Override
    protected void observeViewModel() {
        // The size LiveData carries the code of the last successful operation (2, 3, 4 or 12), not
        // a size.
        super.observeViewModel();
        // 获取群成员列表
        viewModel.getMembers2().observe(this, this::onMembersLoaded);
        // 成员搜索
        viewModel.getSearchResults().observe(this, this::showSearchResults);
        // 管理群成员（新增，移除，升级管理员，降级管理员）
        viewModel.getSizeLiveData().observe(this, this::onOperationResult);

        //通讯录多选界面返回的数据
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_MULTIPLE_SELECT_FRIEND_IDS, List.class).observeEvent(this, this::onContactsSelected);
    }

    private void onMembersLoaded(List memberList) {
        // A null post is ignored, so the previous list stays on screen.
        if (memberList != null)
            buildMemberList(memberList);
    }

    private void showSearchResults(List members) {
        // Only displayItems changes; allItems keeps the full list for the next search or cancel.
        displayItems.clear();
        displayItems.addAll(members);
        adapter.notifyDataSetChanged();
    }

    private void onOperationResult(Integer result) {
        // Codes 2, 3 and 4 are the ones passed to manageMember. Code 12 is posted by both
        // addMembers and inviteMembers.
        switch (result) {
            case 2://将群成员设置为管理员
            case 3://取消群成员管理员
            case 4://将群成员移除
                // Search is closed before the reload, which rebuilds displayItems from the full
                // list.
                searchLayout.cancelSearch();
                // 刷新群成员列表
                loadMembers();
                break;

            case 12://邀请入群
                // Must use the same test as onContactsSelected. In that case only invitations were
                // sent and membership is unchanged, so nothing is reloaded.
                if (myPower == 3 && joinAuth == 1)
                    ToastUtil.showCustomToastRes(R.string.chat_tip_invitation_has_send);
                else {
                    loadMembers();
                }
                break;
        }
    }

    // 搜索结果(新增群成员)
    private void onContactsSelected(List selectedItems) {
        // A null or empty selection sends nothing.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        // An ordinary member in a group whose joinAuth is 1 invites; everyone else adds directly.
        if (myPower == 3 && joinAuth == 1)
            viewModel.inviteMembers(groupId, groupName, selectedItems);
        else {
            viewModel.addMembers(groupId, groupName, selectedItems);
        }
    }

    private void buildMemberList(List<GroupMemberBean> members) {
        if (members != null) {
            displayItems.clear();
            allItems.clear();
            // Resolved only while still 0, so later reloads keep the first value even if the
            // user's own power changes meanwhile.
            if (myPower == 0) {
                //只取一次
                myPower = resolveMyPower(members);
            }
            // Example: an owner (1) or admin (2) in pick mode gets a synthetic "-100" entry
            // followed by the title string, so allItems starts as [entry, "All members" title].
            // Its power of 3 hides the rank icon, and pick mode hides its buttons.
            if (myPower < 3 && pickMode == 1) {//群主或管理员可@所有人
                GroupMemberBean member = new GroupMemberBean();
                // "-100" is the marker the adapter checks to load the group avatar and use bold
                // text.
                member.setUserId("-100");
                member.setNickName("@All members");
                member.setPower(3);
                member.setThumbnail(groupImgs);
                allItems.add(member);
                allItems.add(StringUtils2.getString(R.string.chat_txt_all_members));
            }

            // Compares each member against every mention, so the cost is members times mentions.
            if (pickMode == 1 && atParts != null) {//@
                //只要没被添加到at tree中的成员
                for (GroupMemberBean member : members) {
                    boolean atMember = false;
                    for (MyMessageJson.AtPart atPart : atParts) {
                        if (member.getUserId().equals(atPart.getUid())) {
                            atMember = true;
                            break;
                        }
                    }
                    if (!atMember)
                        allItems.add(member);
                }
                displayItems.addAll(allItems);
            } else {
                // Also used in pick mode when atParts is null, in which case every member is
                // listed.
                allItems.addAll(members);
                displayItems.addAll(allItems);
            }

            // Full refresh, because both lists were rebuilt in place.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is handled as an image pick. Only the first chosen URI is sent to
        // cropping, into the image directory under a fixed file name.
        if (requestCode == 10 && resultCode == RESULT_OK) {//选择头像
            Uri uri = Matisse.obtainResult(data).get(0);

            ImageUtils2.startCrop(this, uri, FileUtils2.getImageDir(), "l321.png");
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {//裁剪后的头像成功的回调
                UCrop.getOutput(data);
            } else if (resultCode == UCrop.RESULT_ERROR) {//裁剪头像失败的回调
                // Crop failure only shows a toast.
                ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
            }
        }
    }

    private int resolveMyPower(List<GroupMemberBean> members) {
        // If the current user is not found in the list, they are treated as an ordinary member.
        int power = 3;
        if (members != null) {
            String uid = UserCookies.getUserInfo().getUserId();
            for (GroupMemberBean member : members) {
                if (member.getUserId().equals(uid)) {
                    power = member.getPower();
                    break;
                }
            }
        }
        return power;
    }

    /**
     * Two row kinds: String titles and GroupMemberBean member rows.
     */
    private final class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_TYPE_TITLE = 1;
        private static final int ITEM_TYPE_CONTENT = 2;

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a GroupMemberBean is drawn as a title, so the title holder's
            // String cast assumes only those two kinds are in the list.
            return displayItems.get(position) instanceof GroupMemberBean ? ITEM_TYPE_CONTENT : ITEM_TYPE_TITLE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_TITLE) {
                View view = LayoutInflater.from(GroupMembersActivity.this).inflate(R.layout.activity_group_members_item_title, parent, false);
                return new TitleViewHolder(view);
            } else {
                View view = LayoutInflater.from(GroupMembersActivity.this).inflate(R.layout.activity_group_members_item, parent, false);
                return new MemberViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof TitleViewHolder) {
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                titleHolder.titleText.setText((String) displayItems.get(position));
                // The divider above a title is hidden only when the title is the first row.
                titleHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            else if (holder instanceof MemberViewHolder) {
                GroupMemberBean member = (GroupMemberBean) displayItems.get(position);
                MemberViewHolder memberHolder = (MemberViewHolder) holder;
                // The synthetic all-members entry uses the group image and bold text. Rows are
                // recycled, so the typeface must be set in both branches.
                if ("-100".equals(member.getUserId())){
                    ImageUtils.loadGroupAvatar(memberHolder.avatar, member.getThumbnail());
                    memberHolder.nameText.setText(member.getNickName());
                    memberHolder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else {
                    ImageUtils.loadAvatar(memberHolder.avatar, member.getUserId(),member.getThumbnail());
                    memberHolder.nameText.setText(member.getNickName());
                    memberHolder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // Example of the button rules: an admin (myPower 2) viewing an ordinary member
                // sees only Remove. The same admin viewing another admin sees no buttons. Only the
                // owner (1) sees promote, demote and remove buttons, and the owner's own row never
                // shows any.
                if (member.getPower() == 3) {// 普通成员
                    memberHolder.ruleIcon.setVisibility(View.GONE);
                    //本人是群主(1)，显示“升级管理员”按钮
                    memberHolder.makeAdminLayout.setVisibility((myPower == 1)? View.VISIBLE : View.GONE);
                    memberHolder.cancelAdminLayout.setVisibility(View.GONE);
                    memberHolder.removeLayout.setVisibility(myPower == 3 ? View.GONE : View.VISIBLE);//本人权限不够
                } else if (member.getPower() == 2) {// 管理员
                    memberHolder.ruleIcon.setVisibility(View.VISIBLE);
                    memberHolder.makeAdminLayout.setVisibility(View.GONE);
                    //本人是群主(1)，显示“取消管理员”按钮
                    memberHolder.cancelAdminLayout.setVisibility((myPower == 1)? View.VISIBLE : View.GONE);
                    memberHolder.removeLayout.setVisibility((myPower == 1)? View.VISIBLE : View.GONE);//本人权限不够
                } else if (member.getPower() == 1) {// 群主
                    memberHolder.ruleIcon.setVisibility(View.VISIBLE);
                    memberHolder.makeAdminLayout.setVisibility(View.GONE);
                    memberHolder.cancelAdminLayout.setVisibility(View.GONE);
                    memberHolder.removeLayout.setVisibility(View.GONE);
                }
                // @选择模式下隐藏管理按钮
                if (pickMode == 1) {
                    // Pick mode overrides every visibility set above.
                    memberHolder.makeAdminLayout.setVisibility(View.GONE);
                    memberHolder.cancelAdminLayout.setVisibility(View.GONE);
                    memberHolder.removeLayout.setVisibility(View.GONE);
                }

                // Set for every row; it only shows for power 1 or 2, because the icon is hidden
                // for power 3.
                memberHolder.ruleIcon.setImageResource(member.getPower() == 1 ? R.drawable.chat_group_rule_owner : R.drawable.chat_group_rule_manager);
                // One listener shared by the three buttons; onItemAction tells them apart by view
                // id.
                View.OnClickListener onClickListener = v -> onItemAction(member, (MemberViewHolder) holder, v);
                // Listeners are replaced on every bind so that they capture the member now shown
                // in the recycled row.
                memberHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pick mode returns the tapped member, including the "-100" entry, through
                        // the CHAT_AT_RESULT event and closes the page. Otherwise tapping your own
                        // row does nothing.
                        if (pickMode == 1) {
                            LiveBus.getInstance().post(LiveBusKey.CHAT_AT_RESULT, member);
                            GroupMembersActivity.this.finish();
                        } else if (!member.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                            //跳转到用户资料页
                            V2UserProfileActivity.start(GroupMembersActivity.this.context, member.getUserId(), member.getNickName(), member.getEntryMode(), groupId);
                        }
                    }
                });
                memberHolder.removeLayout.setOnClickListener(onClickListener);
                memberHolder.makeAdminLayout.setOnClickListener(onClickListener);
                memberHolder.cancelAdminLayout.setOnClickListener(onClickListener);
            }
        }

        private void onItemAction(GroupMemberBean member, MemberViewHolder holder, View view) {
            int viewId = view.getId();
            String userId = member.getUserId();
            // Only removal asks for confirmation; promote and demote send at once. Each closes the
            // swipe menu before sending.
            if (viewId == R.id.rl_remove) {//从群中移除(管理群成员)
                DialogHelper.showDialog(GroupMembersActivity.this.context, 0, "",
                        StringUtils2.getString(R.string.chat_tip_del_member),
                        StringUtils2.getString(R.string.chat_ctrl_remove),
                        StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                holder.swipeMenu.closeMenu();
                                // Action code 4 comes back to onOperationResult, which reloads the
                                // list.
                                viewModel.manageMember(groupId, userId, 4);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else if (viewId == R.id.rl_make_admin) {//升级为管理员(管理群成员）
                holder.swipeMenu.closeMenu();
                viewModel.manageMember(groupId, userId, 2);
            } else if (viewId == R.id.rl_cancel_admin) {//降级
                holder.swipeMenu.closeMenu();
                viewModel.manageMember(groupId, userId, 3);
            }
        }

        @Override
        public int getItemCount() {
            // Counts titles as well as members.
            return displayItems.size();
        }
    }

    /**
     * Looks up the row's views once; contentLayout takes the row tap and the three layouts are the
     * action buttons.
     */
    private static final class MemberViewHolder extends RecyclerView.ViewHolder {

        SwipeMenuView swipeMenu;
        CircleImageView avatar;
        ImageView ruleIcon;
        TextView nameText;
        LinearLayout cancelAdminLayout; //取消管理员
        LinearLayout makeAdminLayout; //升级管理员
        LinearLayout removeLayout; //从群中移除
        LinearLayout contentLayout;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenu = itemView.findViewById(R.id.swipeMenuView);
            avatar = itemView.findViewById(R.id.iv_img);
            ruleIcon = itemView.findViewById(R.id.iv_rule);
            nameText = itemView.findViewById(R.id.tv_name);
            cancelAdminLayout = itemView.findViewById(R.id.rl_cancel_admin);
            makeAdminLayout = itemView.findViewById(R.id.rl_make_admin);
            removeLayout = itemView.findViewById(R.id.rl_remove);
            contentLayout = itemView.findViewById(R.id.ll_content);
        }
    }

    /**
     * Title row: header text plus a divider hidden on the first row.
     */
    private static final class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        View divider;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.view_spit);
        }
    }
}
