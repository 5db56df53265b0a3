/*
 * Routes a web page's menu click, identified by the numeric code from
 * WebParamsBuilder.getMenuTypeOnclick(), to one of several actions. These are a bottom sheet of
 * message actions, a confirmation that clears user notices, a jump to bank type selection, or a
 * customer service web page. MenuItemAdapter fills the bottom sheet with the fixed labels held
 * here, and relies on their order to map a tapped row to its action.
 */
package com.belvelio.sasa.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.EmptyViewModel;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Arrays;

public class ChatMenuHelper {
    /**
     * Built once when the class loads. Positions 0 to 3 match the cases in
     * MenuItemAdapter.handleItemClick, so reordering this array changes which action each row
     * runs.
     */
    private static final String[] menuLabels = new String[]{
            StringUtils2.getString(R.string.common_ctrl_forward),
            StringUtils2.getString(R.string.common_ctrl_open_with_other_app),
            StringUtils2.getString(R.string.common_ctrl_del),
            StringUtils2.getString(R.string.common_ctrl_cancel)
    };

    public static void showMenu(Context ctx, WebParamsBuilder params, EmptyViewModel model) {
        // Codes not listed here fall to default and do nothing.
        switch (params.getMenuTypeOnclick()) {
            case 1: {
                showListDialog(ctx,params);

            }
            break;
            case 3: {
                showDeleteConfirm(ctx, model);
            }
            break;
            case 4: {
                // The context is cast to Activity and finished after navigating, so this path
                // needs an Activity context.
                PaymentNavigator.toSelectBankType(ctx);
                ((Activity) ctx).finish();
            }
            break;
            case 7:
            case 9:
            case 10:
                // Codes 7, 9 and 10 share the customer service page, and the code is appended as a
                // query. For example, code 9 loads the stored CustomerService URL followed by
                // ?type=9.
                InnerWebViewActivity.launch(ctx, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                        .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=" + params.getMenuTypeOnclick()));
                break;
            default:
                break;
        }
    }

    private static void showListDialog(Context ctx,WebParamsBuilder params) {
        BottomDialogBuilder mBuilder=new BottomDialogBuilder(ctx)
            .setLayoutRes(R.layout.dialog_menu_item)
            .setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // The dialog must be shown before its RecyclerView can be looked up, since that view comes
        // from the inflated dialog layout.
        Dialog dialog= mBuilder.showDialog();
        RecyclerView recyclerView=dialog.findViewById(R.id.rl_dialog_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL,false));
        MenuItemAdapter adapter=new MenuItemAdapter(Arrays.asList(menuLabels),ctx,params);
        recyclerView.setAdapter(adapter);
    }

    private static void showDeleteConfirm(Context ctx, EmptyViewModel model) {
        DialogHelper.showDialog(ctx, 0, StringUtils2.getString(R.string.podcast_dialog_text_caution), StringUtils2.getString(R.string.podcast_dialog_text_caution_desc), StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                model.clearUserNotice();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
