/*
 * Shows the notice list for the who-saved-you screen and carries out the actions its rows report.
 * Notices arrive through the view model's getNotices(true) stream, are copied into one list shared
 * with a lazily created NewFriendAdapter, and are reloaded each time the screen resumes. Row
 * clicks become view model requests whose results come back on separate LiveData streams. Each
 * successful result removes the notice from the local store and from the shared list, then
 * refreshes the ListView.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class WhoSaveYouActivity extends AbsLifecycleActivity<NewFriendViewModel> {

    private NewFriendAdapter adapter;
    private View newFriendLayout;
    private TextView resultTextView;
    private ListView listView;
    private List<MyNotice> notices = new ArrayList<>();
    /**
     * Message id of the notice last sent for deletion. The delete result handler receives only a
     * status code, so it relies on this id to know which notice to drop.
     */
    private String handleNoticeMessageId;

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void start(Context context, List<MyNotice> notices){
        context.startActivity(new Intent(context,WhoSaveYouActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_list_who_save_you);
        initViews();
        // Views must be found before observing, because the notice handler writes to
        // resultTextView and listView.
        observeNewFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh load on every resume. The results reach the list through the getNotices
        // observer set up in onCreate.
        viewModel.loadNotices(true);
    }


    protected void initViews() {
        setTitleText(StringUtils2.getString(R.string.contacts_txt_new_friends));
        newFriendLayout = this.findViewById(R.id.newFriendLL);
        listView = (ListView) this.findViewById(R.id.newFriendLv);
        resultTextView = (TextView) this.findViewById(R.id.newFriendResultTv);
        resultTextView.setVisibility(View.GONE);
    }

    /**
     * 加载新朋友
     */
    public void observeNewFriends() {
        viewModel.getNotices(true).observe(this, new Observer<Resource<List<MyNotice>>>() {
            @Override
            public void onChanged(@Nullable  Resource<List<MyNotice>> listResource) {
                handleNotices(listResource);
            }

            public void handleNotices(@Nullable Resource<List<MyNotice>> resource) {
                // Only a successful, non-empty result replaces the rows. The list is refilled in
                // place because the adapter holds this same list object.
                if (resource.isSuccess() && resource.getData() != null && resource.getData().size() > 0) {
                    notices.clear();
                    notices.addAll(resource.getData());
                    refreshList();
                } else {
                    resultTextView.setText("");
                    // The empty text shows only if nothing has been listed yet. A later empty or
                    // failed result leaves the rows already shown.
                    resultTextView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    public void refreshList() {
        // The adapter and its listener are created on the first non-empty result. Later calls only
        // notify, since the adapter already reads the shared list.
        if(adapter == null) {
            adapter = new NewFriendAdapter(context, notices);
            listView.setAdapter(adapter);
            adapter.setActionListener(new NewFriendAdapter.ActionListener() {
                @Override
                public void onItemClick(NewFriendAdapter adapter, View view, MyNotice notice) {
                    V2UserProfileActivity.start(context,notice.getFromId());
                }

                @Override
                public void onDeleteClick(NewFriendAdapter adapter, View view, MyNotice notice) {
                    handleNoticeMessageId = notice.getMsgId();
                    // The id is stored before the request so that the 105 status handled in
                    // observeViewModel can find this notice.
                    viewModel.requestDelete(notice);
                }

                @Override
                public void onConfirmClick(NewFriendAdapter adapter, View view, MyNotice notice) {
                    // Confirm passes 0 and reject passes 1 as the second argument of handleNotice.
                    viewModel.handleNotice(notice, 0);
                }

                @Override
                public void onRejectClick(NewFriendAdapter adapter, View view, MyNotice notice) {
                    viewModel.handleNotice(notice, 1);
                }
            });
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        //操作列表状态
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                handleNoticeAction(integer);
            }

            public void handleNoticeAction(@Nullable Integer integer) {
                switch (integer) {
                    //删除
                    case 105:
                        // Acts only if a delete was requested earlier. The database delete runs
                        // through deleteNoticeAsync with its callback left empty, while the
                        // in-memory list drops the first entry with the same message id right
                        // away.
                        if(StringUtils2.isNotEmpty(handleNoticeMessageId)){
                            NoticeDao.getInstance().deleteNoticeAsync(handleNoticeMessageId, new UpdateOrDeleteCallback() {
                                @Override
                                public void onFinish(int i) {

                                }
                            });

                            for(int i=0;i<notices.size();i++){
                                if(notices.get(i).getMsgId().equals(handleNoticeMessageId)){
                                    notices.remove(i);
                                    break;
                                }
                            }
                            refreshList();
                            break;
                        }
                }
            }
        });

        // Accepted and rejected notices both end with the notice removed locally; accepting also
        // shows a success toast.
        viewModel.getAcceptedNotice().observe(this,notice -> onAgreeSuccess(notice));
        viewModel.getRejectedNotice().observe(this,notice -> removeNotice(notice));
    }

    /**
     * 接收操作成功
     */
    private void onAgreeSuccess(MyNotice notice) {
        ToastUtil.showCustomToastRes(R.string.common_tip_success);
        //删除本地通知
        NoticeDao.getInstance().deleteNotice(notice.getMsgId());

        // Removes only the first entry whose message id matches, then redraws. Here
        // NoticeDao.deleteNotice is used rather than the async variant used by the delete path.
        for(int i=0;i<notices.size();i++){
            if(notices.get(i).getMsgId().equals(notice.getMsgId())){
                notices.remove(i);
                break;
            }
        }
        refreshList();
    }

    /**
     * 清除通知记录
     */
    private void removeNotice(MyNotice notice) {
        //删除本地
        NoticeDao.getInstance().deleteNotice(notice.getMsgId());

        // Same first-match removal as onAgreeSuccess, without the toast.
        for(int i=0;i<notices.size();i++){
            if(notices.get(i).getMsgId().equals(notice.getMsgId())){
                notices.remove(i);
                break;
            }
        }
        refreshList();
    }
}
