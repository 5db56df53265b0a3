/*
 * Assembles the action menu for one call member and shows it through ActionDialogUtil. The
 * send-message entry always comes first at position 0. The other entries depend on memberStatus
 * and isMute, and the listener receives the built list with the tapped position.
 */
package com.fendano.video.call;

import android.content.Context;

import com.belvelio.sasa.common.util.StringUtils2;
import com.fendano.video.R;
import com.fendano.video.bean.CallActionItem;

import java.util.ArrayList;

public class CallMenuHelper {

    /**
     * 会议成员操作菜单
     * @param isMute 是否被禁麦
     * @param listener click listener
     */
    public static void showMemberActions(Context context, int memberType, String memberId, int memberStatus, int isMute, ActionDialogUtil.ItemClickListener listener) {
        ArrayList<CallActionItem> muteList = new ArrayList<>();
        muteList.add(new CallActionItem(StringUtils2.getString(R.string.ty_video_dialog_send_massage), R.drawable.ty_dialog_send_msg_bg, R.color.ty_video_dialog_tv_color));
        // A status below 1 gives three entries (send message, a mute toggle, remove in red text);
        // any other status gives two (send message, add to call). For example, status 0 with
        // isMute 1 puts unmute at position 1 and remove at position 2.
        if (memberStatus < 1) {
            if (isMute == 1) {
                CallActionItem mute = new CallActionItem(StringUtils2.getString(R.string.ty_video_dialog_unmute), R.drawable.ty_setup_unmute_bg, R.color.ty_video_dialog_tv_color);
                // Type 0 marks the unmute entry and type 1 the mute entry, so a listener can tell
                // which toggle sits at position 1.
                mute.setType(0);
                muteList.add(mute);
            } else {
                CallActionItem unMute = new CallActionItem(StringUtils2.getString(R.string.ty_video_dialog_mute), R.drawable.ty_dialog_mute_bg, R.color.ty_video_dialog_tv_color);
                unMute.setType(1);
                muteList.add(unMute);
            }
            muteList.add(new CallActionItem(StringUtils2.getString(R.string.ty_video_dialog_remove_from_the_call), R.drawable.ty_dialog_remove_some_one_bg,R.color.bg_red));
        } else {
            muteList.add(new CallActionItem(StringUtils2.getString(R.string.ty_video_dialog_add_to_call), R.drawable.ty_video_add_to_call, R.color.ty_video_dialog_tv_color));
        }
        ActionDialogUtil.showActionDialog(context, muteList, listener);

    }
}
