/*
 * Adapter for the bottom-sheet rows opened by ChatMenuHelper, where each row shows one label. A
 * tap acts on the MyMessage carried in the WebParamsBuilder's general field: it forwards the
 * message, opens its local file in another app, or deletes it after confirmation. Any tap also
 * dismisses the static BottomDialogBuilder dialog.
 */
package com.belvelio.sasa.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.FileUriUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.util.List;

class MenuItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    Context hostContext;
    WebParamsBuilder paramsBuilder;

    /**
     * Built in the constructor rather than obtained from a ViewModel provider; its only use here
     * is deleteMessage.
     */
    private final EmptyViewModel viewModel;
    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
        bindItem(baseViewHolder,s);
    }

    public MenuItemAdapter(@Nullable List<String> data,Context hContext,WebParamsBuilder paramsBuilder) {
        super(R.layout.adapter_menu_item_view, data);
        this.hostContext=hContext;
        this.paramsBuilder=paramsBuilder;
        this.viewModel=new EmptyViewModel(BaseApplication.b());
    }

    protected void bindItem(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_menu_item, item);
        // The general field is cast to MyMessage on every bind, so the params passed in must carry
        // a MyMessage.
        MyMessage message=(MyMessage)paramsBuilder.getGeneralField();
        holder.itemView.setOnClickListener(v -> handleItemClick(holder,message,v));
    }

    private void handleItemClick(BaseViewHolder holder, MyMessage message, View v) {
        // The action is chosen by row position, matching the label order in ChatMenuHelper: 0
        // forwards, 1 opens with another app and 2 deletes. Position 3, the cancel label, only
        // closes the sheet.
        switch (holder.getAdapterPosition()){
            case 0:
                //转发
                RouteNavigator.toRecentSelectMultiple(new TransferMessageData(message));
                break;
            case 1://使用其他应用打开
                try {
                    // A failure while building the intent or starting it, such as no installed app
                    // able to handle the file, becomes a toast instead of a crash.
                    Intent intent = FileUriUtils.getOpenIntent(message.getMyMessageJson().getLocal_url());
                    mContext.startActivity(intent);
                }catch (Exception ex){
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_ctrl_open_app));
                }


                break;
            case 2://删除
                DialogHelper.showDialog(mContext, 0, "", StringUtils2.getString(R.string.common_ctrl_delete_file), StringUtils2.getString(R.string.common_ctrl_del), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // After deletion the host is finished, so hostContext must be an Activity.
                        viewModel.deleteMessage(message.getMsgId());
                        ((Activity)hostContext).finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            default:
                BottomDialogBuilder.dialog.dismiss();
                break;
        }
        //关闭弹窗
        BottomDialogBuilder.dialog.dismiss();
    }
}
