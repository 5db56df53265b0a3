/*
 * Shows up to three user search results in each of two sections, a regular one and a public one.
 * Each section has an icon, name and divider per row plus a view-all link. bindUserList and
 * bindPublicUserList keep the list, hide rows beyond its size and fill the visible rows from its
 * first three entries. Clicks in either section go through one onClick, which maps the clicked
 * view id back to a row index in the stored list and reports that user's id and type, or a
 * view-all request, to the callback. A section's rows report clicks only after its list is bound.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.SearchUserResultDataBean;

import java.util.List;

public class SearchResultUserItemView extends LinearLayout implements View.OnClickListener {

    public interface UserSearchCallback {
        void onViewAllClick();

        void onViewAllPublicClick();

        void onUserClick(String uid, int userType);
    }

    /**
     * Section containers exposed as public fields; this class never changes their visibility
     * itself.
     */
    public ConstraintLayout rootLayout;
    public ConstraintLayout publicRootLayout;

    private TextView userName1;
    private TextView userName2;
    private TextView userName3;
    private HeadImageView userIcon1;
    private HeadImageView userIcon2;
    private HeadImageView userIcon3;
    private View divider1;
    private View divider2;
    private View divider3;
    private TextView viewAllText;
    /**
     * Kept after binding so onClick can map a row back to its entry; null until bindUserList runs.
     */
    private List<SearchUserResultDataBean.ListBean> userList;

    private TextView publicUserName1;
    private TextView publicUserName2;
    private TextView publicUserName3;
    private HeadImageView publicUserIcon1;
    private HeadImageView publicUserIcon2;
    private HeadImageView publicUserIcon3;
    private View publicDivider1;
    private View publicDivider2;
    private View publicDivider3;
    private TextView publicViewAllText;
    /**
     * Kept after binding so onClick can map a public row back to its entry; null until
     * bindPublicUserList runs.
     */
    private List<SearchUserResultDataBean.ListBean> publicUserList;
    /**
     * Shared by both sections; while it is null, every click is ignored.
     */
    private UserSearchCallback callback;

    public void setClickSearchUserResultCallback(UserSearchCallback callback) {
        this.callback = callback;
    }


    public SearchResultUserItemView(Context context) {
        this(context, null);
    }

    public SearchResultUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_result_user_item, this, true);

        userIcon1 = findViewById(R.id.img_user_icon);
        userIcon2 = findViewById(R.id.img_user_icon1);
        userIcon3 = findViewById(R.id.img_user_icon2);
        userName1 = findViewById(R.id.tv_user_name);
        userName2 = findViewById(R.id.tv_user_name1);
        userName3 = findViewById(R.id.tv_user_name2);
        divider1 = findViewById(R.id.line0);
        divider2 = findViewById(R.id.line1);
        divider3 = findViewById(R.id.line2);
        viewAllText = findViewById(R.id.tv_all);

        publicUserIcon1 = findViewById(R.id.img_user_icon_public);
        publicUserIcon2 = findViewById(R.id.img_user_icon1_public);
        publicUserIcon3 = findViewById(R.id.img_user_icon2_public);
        publicUserName1 = findViewById(R.id.tv_user_name_public);
        publicUserName2 = findViewById(R.id.tv_user_name1_public);
        publicUserName3 = findViewById(R.id.tv_user_name2_public);
        publicDivider1 = findViewById(R.id.line0_public);
        publicDivider2 = findViewById(R.id.line1_public);
        publicDivider3 = findViewById(R.id.line2_public);
        publicViewAllText = findViewById(R.id.tv_all_public);

        publicRootLayout = findViewById(R.id.cl_user_public_root);
        rootLayout = findViewById(R.id.cl_user_root);
        setClickListeners();
    }

    /**
     * Both sections register this view as the listener for icons, names and view-all; dividers get
     * no listener.
     */
    private void setClickListeners() {
        viewAllText.setOnClickListener(this);
        userIcon1.setOnClickListener(this);
        userIcon2.setOnClickListener(this);
        userIcon3.setOnClickListener(this);
        userName1.setOnClickListener(this);
        userName2.setOnClickListener(this);
        userName3.setOnClickListener(this);

        publicViewAllText.setOnClickListener(this);
        publicUserIcon1.setOnClickListener(this);
        publicUserIcon2.setOnClickListener(this);
        publicUserIcon3.setOnClickListener(this);
        publicUserName1.setOnClickListener(this);
        publicUserName2.setOnClickListener(this);
        publicUserName3.setOnClickListener(this);
    }

    public void bindUserList(List<SearchUserResultDataBean.ListBean> list) {
        userList = list;
        // list.get(0) below is unconditional, so the list must hold at least one entry; entries
        // past the third only count toward showing view-all.
        int size = list.size();
        updateVisibility(size);

        SearchUserResultDataBean.ListBean userResultDataBean = list.get(0);
        userIcon1.setHeadImage(userResultDataBean.getUserType(), userResultDataBean.getFollowId(),
                userResultDataBean.getFollowPic(), userResultDataBean.getActiveType());
        userName1.setText(userResultDataBean.getFollowName());

        // Rows 2 and 3 are filled only when present; a hidden row keeps whatever it showed before.
        if (size >= 2) {
            userResultDataBean = list.get(1);
            userIcon2.setHeadImage(userResultDataBean.getUserType(), userResultDataBean.getFollowId(),
                    userResultDataBean.getFollowPic(), userResultDataBean.getActiveType());
            userName2.setText(userResultDataBean.getFollowName());
        }

        if (size >= 3) {
            userResultDataBean = list.get(2);
            userIcon3.setHeadImage(userResultDataBean.getUserType(), userResultDataBean.getFollowId(),
                    userResultDataBean.getFollowPic(), userResultDataBean.getActiveType());
            userName3.setText(userResultDataBean.getFollowName());
        }
    }

    /**
     * Hides rows and dividers beyond the list size. Size 3 hides line2. Size 2 hides row 3, line1
     * and line2. Size 1 hides rows 2 and 3 and all three dividers. Sizes above 3 show every row and
     * divider, and view-all.
     */
    private void updateVisibility(int size) {
        // Everything is made visible first, so a rebind with a longer list brings back rows that a
        // shorter list hid; row 1 is never hidden.
        divider1.setVisibility(VISIBLE);
        divider2.setVisibility(VISIBLE);
        divider3.setVisibility(VISIBLE);
        userIcon2.setVisibility(VISIBLE);
        userName2.setVisibility(VISIBLE);
        userIcon3.setVisibility(VISIBLE);
        userName3.setVisibility(VISIBLE);
        // A size of 0 matches no branch and leaves every row visible.
        if (size == 3) {
            divider3.setVisibility(View.GONE);
        } else if (size == 2) {
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            userName3.setVisibility(GONE);
            userIcon3.setVisibility(GONE);
        } else if (size == 1) {
            divider3.setVisibility(View.GONE);
            userName3.setVisibility(GONE);
            userIcon3.setVisibility(GONE);
            divider2.setVisibility(GONE);
            userName2.setVisibility(GONE);
            userIcon2.setVisibility(GONE);
            divider1.setVisibility(GONE);
            userIcon1.setVisibility(VISIBLE);
            userName1.setVisibility(VISIBLE);
        }
        // Example: 5 results show all three rows and dividers plus view-all, while 3 results hide
        // view-all and divider3.
        viewAllText.setVisibility(size > 3 ? View.VISIBLE : View.GONE); // 当数量大于3个时显示"查看全部"
    }

    public void bindPublicUserList(List<SearchUserResultDataBean.ListBean> list) {
        publicUserList = list;
        int size = list.size();
        // Same rules as the regular section: the list needs at least one entry, and only the first
        // three entries are shown.
        updatePublicVisibility(size);

        SearchUserResultDataBean.ListBean publicUserResultDataBean = list.get(0);
        publicUserIcon1.setHeadImage(publicUserResultDataBean.getUserType(), publicUserResultDataBean.getFollowId(),
                publicUserResultDataBean.getFollowPic(), publicUserResultDataBean.getActiveType());
        publicUserName1.setText(publicUserResultDataBean.getFollowName());

        if (size >= 2) {
            publicUserResultDataBean = list.get(1);
            publicUserIcon2.setHeadImage(publicUserResultDataBean.getUserType(), publicUserResultDataBean.getFollowId(),
                    publicUserResultDataBean.getFollowPic(), publicUserResultDataBean.getActiveType());
            publicUserName2.setText(publicUserResultDataBean.getFollowName());
        }

        if (size >= 3) {
            publicUserResultDataBean = list.get(2);
            publicUserIcon3.setHeadImage(publicUserResultDataBean.getUserType(), publicUserResultDataBean.getFollowId(),
                    publicUserResultDataBean.getFollowPic(), publicUserResultDataBean.getActiveType());
            publicUserName3.setText(publicUserResultDataBean.getFollowName());
        }
    }

    /**
     * Mirrors updateVisibility for the public section's views, so a change to one visibility rule
     * has to be made in both methods.
     */
    private void updatePublicVisibility(int size) {
        publicDivider1.setVisibility(VISIBLE);
        publicDivider2.setVisibility(VISIBLE);
        publicDivider3.setVisibility(VISIBLE);
        publicUserIcon2.setVisibility(VISIBLE);
        publicUserName2.setVisibility(VISIBLE);
        publicUserIcon3.setVisibility(VISIBLE);
        publicUserName3.setVisibility(VISIBLE);
        if (size == 3) {
            publicDivider3.setVisibility(View.GONE);
        } else if (size == 2) {
            publicDivider2.setVisibility(View.GONE);
            publicDivider3.setVisibility(View.GONE);
            publicUserName3.setVisibility(GONE);
            publicUserIcon3.setVisibility(GONE);
        } else if (size == 1) {
            publicDivider3.setVisibility(View.GONE);
            publicUserName3.setVisibility(GONE);
            publicUserIcon3.setVisibility(GONE);
            publicDivider2.setVisibility(GONE);
            publicUserName2.setVisibility(GONE);
            publicUserIcon2.setVisibility(GONE);
            publicDivider1.setVisibility(GONE);
            publicUserIcon1.setVisibility(VISIBLE);
            publicUserName1.setVisibility(VISIBLE);
        }
        publicViewAllText.setVisibility(size > 3 ? View.VISIBLE : View.GONE); // 当数量大于3个时显示"查看全部"
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_user_icon || i == R.id.tv_user_name) {
            // The size check ignores a tap before binding or on a row the current list does not
            // reach, such as row 1 when the list is empty.
            if (callback != null && userList != null && userList.size() > 0) {
                callback.onUserClick(userList.get(0).getFollowId(), userList.get(0).getUserType());
            }
        } else if (i == R.id.img_user_icon1 || i == R.id.tv_user_name1) {
            if (callback != null && userList != null && userList.size() > 1) {
                callback.onUserClick(userList.get(1).getFollowId(), userList.get(1).getUserType());
            }
        } else if (i == R.id.img_user_icon2 || i == R.id.tv_user_name2) {
            if (callback != null && userList != null && userList.size() > 2) {
                callback.onUserClick(userList.get(2).getFollowId(), userList.get(2).getUserType());
            }
        } else if (i == R.id.tv_all) {
            if (callback != null) {
                callback.onViewAllClick();
            }
        }

        // A second, independent chain for the public section; an id from one section never matches
        // the other chain, so each click fires at most one callback.
        int id = view.getId();
        if (id == R.id.img_user_icon_public || id == R.id.tv_user_name_public) {
            if (callback != null && publicUserList != null && publicUserList.size() > 0) {
                callback.onUserClick(publicUserList.get(0).getFollowId(), publicUserList.get(0).getUserType());
            }
        } else if (id == R.id.img_user_icon1_public || id == R.id.tv_user_name1_public) {
            if (callback != null && publicUserList != null && publicUserList.size() > 1) {
                callback.onUserClick(publicUserList.get(1).getFollowId(), publicUserList.get(1).getUserType());
            }
        } else if (id == R.id.img_user_icon2_public || id == R.id.tv_user_name2_public) {
            if (callback != null && publicUserList != null && publicUserList.size() > 2) {
                callback.onUserClick(publicUserList.get(2).getFollowId(), publicUserList.get(2).getUserType());
            }
        } else if (id == R.id.tv_all_public) {
            if (callback != null) {
                callback.onViewAllPublicClick();
            }
        }
    }
}
