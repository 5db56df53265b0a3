/*
 * Lets the user pick who may see a watch item from four choices coded as the ints 0 to 3, and
 * hands that choice back over the LiveBus. initViews reads the starting permission and uid list
 * from the launching Intent and checks the matching radio button. Each row or radio click then
 * goes through selectPermission, which blanks the friend values and the uid list before it stores
 * the new code. Pressing the title bar's right-hand save text posts a WatchPrivacyBean with the
 * current permission and uids on "watch_privacy_follow_list" and closes the screen.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.PrivacyItemView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.base.EmptyWatchViewModel;

import java.util.ArrayList;

public class PrivacyWatchActivity extends BaseWatchActivity<EmptyWatchViewModel> {
    private PrivacyItemView itemAll;
    private PrivacyItemView itemTheseFriend;
    private PrivacyItemView itemExceptFriend;
    private PrivacyItemView itemPrivate;
    private PrivacyItemView itemFollowers;

    private RadioButton rbAll;
    private RadioButton rbPrivate;
    private RadioButton rbFollowers;
    private RadioButton rbExceptFriends;
    private RadioButton rbFriends;

    /**
     * Selected code as mapped by the radio buttons: 0 all, 1 private, 2 followers, 3 all except
     * friends. 0 is also the default when the Intent has no "permission" extra.
     */
    private int permission = 0;
    /**
     * Uid list taken from the Intent's "uids" extra, or null when that extra is absent. Every
     * selectPermission call sets it back to null, so a save after any new choice sends null uids.
     */
    private ArrayList<String> uids = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_privacy;
    }

    /**
     * Opens the screen with no extras, so initViews falls back to permission 0 and a null uid
     * list.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PrivacyWatchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Passes only the permission code and leaves the "uids" extra unset, so uids starts as null.
     */
    public static void startWithPermission(Activity activity, int permission) {
        Intent intent = new Intent(activity, PrivacyWatchActivity.class);
        intent.putExtra("permission", permission);
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.post_txt_privacy));
        titleBar2.setRightText(StringUtils2.getString(R.string.common_ctrl_save));

        uids = getIntent().getStringArrayListExtra("uids");
        permission = getIntent().getIntExtra("permission",0);

        itemAll = findViewById(R.id.item_all);
        itemTheseFriend = findViewById(R.id.item_these_friend);
        itemExceptFriend = findViewById(R.id.item_except_friend);
        itemPrivate = findViewById(R.id.item_private);
        itemFollowers = findViewById(R.id.item_followers);

        rbAll = findViewById(R.id.rb_all);
        rbPrivate = findViewById(R.id.rb_private);
        rbFollowers = findViewById(R.id.rb_followers);
        rbExceptFriends = findViewById(R.id.rb_except_friends);
        rbFriends = findViewById(R.id.rb_friends);

        // The these-friend row is registered, but onClick has no branch for its id, so tapping it
        // only reaches super.onClick.
        itemAll.setOnClickListener(this);
        itemTheseFriend.setOnClickListener(this);
        itemExceptFriend.setOnClickListener(this);
        itemPrivate.setOnClickListener(this);
        itemFollowers.setOnClickListener(this);

        rbAll.setOnClickListener(this);
        rbPrivate.setOnClickListener(this);
        rbFollowers.setOnClickListener(this);
        rbExceptFriends.setOnClickListener(this);
        // Consumes every touch so this option cannot be toggled
        rbFriends.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                return true;
            }
        });

        // A nonzero code only checks its own button and keeps the Intent's uids. A code outside 1
        // to 3 leaves every button unchecked. Code 0 instead goes through selectPermission(0),
        // which also clears uids and the friend values.
        if (permission != 0) {
            if (permission == 0) {
                rbAll.setChecked(true);
            } else if (permission == 1) {
                rbPrivate.setChecked(true);
            } else if (permission == 2) {
                rbFollowers.setChecked(true);
            } else if (permission == 3) {
                rbExceptFriends.setChecked(true);
            }
        } else {
            rbAll.setChecked(true);
            selectPermission(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A row click checks its radio button itself, while a radio click is already checked by
        // the widget. After that step both paths record the same code through selectPermission.
        if (clickedViewId == R.id.item_all) {
            rbAll.setChecked(true);
            selectPermission(0);
        } else if (clickedViewId == R.id.rb_all) {
            selectPermission(0);
        } else if (clickedViewId == R.id.item_private) {
            rbPrivate.setChecked(true);
            selectPermission(1);
        } else if (clickedViewId == R.id.rb_private) {
            selectPermission(1);
        } else if (clickedViewId == R.id.item_followers) {
            rbFollowers.setChecked(true);
            selectPermission(2);
        } else if (clickedViewId == R.id.rb_followers) {
            selectPermission(2);
        } else if (clickedViewId == R.id.item_except_friend) {
            rbExceptFriends.setChecked(true);
            selectPermission(3);
        }  else if (clickedViewId == R.id.rb_except_friends) {
            selectPermission(3);
        }  else if (clickedViewId == R.id.titleRightTv) {
            WatchPrivacyBean bean = new WatchPrivacyBean();
            bean.setPermission(permission);
            bean.setUids(uids);
            LiveBus.getInstance().post("watch_privacy_follow_list", bean);
            finish();
        }
    }

    @Override
    public void observeViewModel() {
        super.observeViewModel();

        LiveBus.getInstance().with("watch_setting_privacy", PostSettingPrivacyBean.class).observe(this,
                bean -> onSettingPrivacy(bean));
    }

    /**
     * The bean's content is ignored, so any event on this key just blanks the two friend rows'
     * values.
     */
    private void onSettingPrivacy(PostSettingPrivacyBean bean) {
        clearValues();
    }

    private void clearValues() {
        itemExceptFriend.setValue("");
        itemTheseFriend.setValue("");
    }

    /**
     * Clearing happens before the new code is stored, so friend names and uids from an earlier
     * choice are not saved along with a different code.
     */
    private void selectPermission(int value) {
        clearValues();
        uids = null;
        permission = value;
    }
}
