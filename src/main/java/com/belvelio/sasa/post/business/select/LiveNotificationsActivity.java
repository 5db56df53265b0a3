/*
 * A settings screen with one on/off switch for live notifications, backed by the boolean
 * "liveNotice" in PrefsStore. setupViews wires the title bar and the status image, then loads the
 * stored flag and shows the matching icon. Tapping the image only flips the in-memory flag and
 * swaps the icon. Only the right title button writes the flag back, and then it closes the screen.
 */
package com.belvelio.sasa.post.business.select;

import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.post.PostFeelingViewModel;

public class LiveNotificationsActivity extends BasePostActivity<PostFeelingViewModel>{

    /**
     * Starts on, and setupViews sets it to the stored "liveNotice" value, so the switch and the
     * stored flag agree when the screen opens.
     */
    private boolean liveNoticeEnabled = true;

    private ImageView statusView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_live_notifications;
    }

    @Override
    public void setupViews() {
        titleBar = this.findViewById(R.id.titleBar);
        titleBar.setTitle("Notifications");
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_dialog_save))
                .setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Both branches store the current value of liveNoticeEnabled and then
                        // finish, so saving keeps exactly what the icon shows.
                        if(liveNoticeEnabled){
                            PrefsStore.getInstance().putBoolean("liveNotice",true);
                            finish();
                        }else{
                            PrefsStore.getInstance().putBoolean("liveNotice",false);
                            finish();
                        }

                    }
                });
        statusView = findViewById(R.id.iv_status);
        statusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped first and the icon is then chosen from the new value. For
                // example, a tap while off sets true and shows icon_live_notifications_on.
                liveNoticeEnabled = !liveNoticeEnabled;
                if (liveNoticeEnabled){
                    statusView.setBackground(getDrawable(R.drawable.icon_live_notifications_on));
                }else {
                    statusView.setBackground(getDrawable(R.drawable.icon_live_notifications_off));

                }
            }
        });
        // The switch starts at the stored flag, with its icon, so what was saved before is kept.
        liveNoticeEnabled = PrefsStore.getInstance().getBoolean("liveNotice");
        statusView.setBackground(getDrawable(liveNoticeEnabled ? R.drawable.icon_live_notifications_on : R.drawable.icon_live_notifications_off));
    }

}
