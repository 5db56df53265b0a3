/*
 * A bottom action sheet of copy, reply, delete and block options for one chat message, whose
 * choices are forwarded to a MessageEditListener. onActivityCreated hides options by role. It
 * reads the room admin flag from PrefsStore and the sender's LiveChatBean from the arguments, and
 * it compares the sender's id with the logged-in user's id. Every tap calls the matching listener
 * method and then dismisses, so setLifecycleListener must be called first.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.views.AbsDialogFragment;

public class LiveMessageEditDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.live_message_edit_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.ActionSheetDialogStyle;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout llyCopy = (LinearLayout) findView(R.id.lly_copy);
        LinearLayout llyReply = (LinearLayout) findView(R.id.lly_reply);
        LinearLayout llyDelete = (LinearLayout) findView(R.id.lly_delete);
        LinearLayout llyBlockMike = (LinearLayout) findView(R.id.lly_block_mike);
        TextView tvBlockType = (TextView) findView(R.id.tv_block_type);
        TextView tvBlockTypeDes = (TextView) findView(R.id.tv_block_type_des);
        llyCopy.setOnClickListener(this);
        llyReply.setOnClickListener(this);
        llyDelete.setOnClickListener(this);
        llyBlockMike.setOnClickListener(this);


        // Without arguments, all four options stay visible with the layout's default block text.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // isHomeBlack picks the label pair: true offers UnBlock, while false or an absent key
        // offers Block.
        boolean isHomeBlack = bundle.getBoolean("isHomeBlack");
        if (isHomeBlack) {
            tvBlockType.setText("UnBlock");
            tvBlockTypeDes.setText("(UnBlock this user from this live video)");
        } else {
            tvBlockType.setText("Block");
            tvBlockTypeDes.setText("(Block this user from this live video)");
        }

        // The "fromUserId" key carries the whole chat bean of the message; if it is missing, all
        // options stay visible.
        LiveChatBean fromUserId = (LiveChatBean) bundle.getSerializable("fromUserId");
        if (fromUserId == null) return;
        String userId =fromUserId.getUserId();
        bundle.getString("userId");
        // audience is 1 when the viewer is watching the live video. Any other value, including 0
        // for a missing key, takes the non-audience path, where delete stays visible for every
        // message.
        int audience = bundle.getInt("audience");

        //当前房间是否管理员
        if (PrefsStore.getInstance().getString("isAdmin").equals("1")) {
            // An admin viewing a message whose sender has no userType keeps every option.
            if(fromUserId.getUserType()==null)
                return;

            //消息发送者的userType为1或2时,不可禁麦
            if (fromUserId.getUserType().equals("2")
                    ||fromUserId.getUserType().equals("1")) {
                //如果这一条消息是自己写的，则可以删除
                if(!userId.equals(UserCookies.getUserInfo().getUserId())){
                    llyDelete.setVisibility(View.GONE);
                }
                // For an admin, senders of any type other than 1 or 2 leave all options visible.
                llyBlockMike.setVisibility(View.GONE);

            }
        //当前房间不是管理员
        } else {
            //观看直播
            if(audience==1){
                //如果这一条消息是自己写的，则可以删除
                if(!userId.equals(UserCookies.getUserInfo().getUserId())){
                    llyDelete.setVisibility(View.GONE);
                }
                // In the audience, the block option is hidden for every message, whoever wrote it.
                llyBlockMike.setVisibility(View.GONE);
            }else{
                //查看自己发的消息，不能禁麦
                if(userId.equals(UserCookies.getUserInfo().getUserId())){
                    llyBlockMike.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lly_copy) {
            listener.onCopy();
        } else if (id == R.id.lly_reply) {
            listener.onReply();
        } else if (id == R.id.lly_delete) {
            listener.onDelete();
        } else if (id == R.id.lly_block_mike) {
            listener.onBlockMike();
        }
        // The dialog dismisses after each tap on one of the four options, once the listener method
        // has returned.
        dismiss();
    }

    MessageEditListener listener;

    public void setLifecycleListener(MessageEditListener listener) {
        this.listener = listener;
    }

    public interface MessageEditListener {
        void onCopy();
        void onReply();
        void onDelete();
        void onBlockMike();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

}
