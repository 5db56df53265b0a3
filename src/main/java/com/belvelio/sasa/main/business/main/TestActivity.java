/*
 * Provides button handlers for manually testing local storage. The friend handlers insert, update,
 * delete and query the friend table through the app's content provider, and another handler
 * bulk-saves generated offline messages. Each friend handler builds the same content URI from
 * AppConfig.appPackage, the provider suffix and the lower-cased simple name of Friend. The insert,
 * update and delete handlers all target userId 100003, so running add, then update, then delete
 * takes one row through its whole life.
 */
package com.belvelio.sasa.main.business.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.CursorMapper;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    public void testDelFriend(View view) {
        // The last path segment is the class name in lower case, so renaming Friend changes the
        // table path the provider receives.
        Uri uri = Uri.parse("content://" + AppConfig.appPackage + ".DBContentProvider" + "/" + Friend.class.getSimpleName().toLowerCase());
        // The id is bound to the ? placeholder through the argument array, not joined into the
        // clause text.
        getContentResolver().delete(uri, "userId=?", new String[]{"100003"});
    }

    public void testUpdateFriend(View view) {
        Uri uri = Uri.parse("content://" + AppConfig.appPackage + ".DBContentProvider" + "/" + Friend.class.getSimpleName().toLowerCase());
        ContentValues values = new ContentValues();
        values.put("state", "1");
        // Only the state column is changed, to "1", for the row with userId 100003.
        getContentResolver().update(uri, values, "userId=?", new String[]{"100003"});
    }

    public void testAddFriend(View view) {
        Uri uri = Uri.parse("content://" + AppConfig.appPackage + ".DBContentProvider" + "/" + Friend.class.getSimpleName().toLowerCase());
        Friend friend = new Friend();
        friend.setUserId("100003");
        friend.setNickname("Test");
        // If mapping the friend to ContentValues throws, the stack trace is printed, values stays
        // null and the insert still runs with it.
        ContentValues values = null;
        try {
            values = CursorMapper.toContentValues(friend);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getContentResolver().insert(uri, values);
    }

    public List<Friend> testFindFriendList(View view) {
        Uri uri = Uri.parse("content://" + AppConfig.appPackage + ".DBContentProvider" + "/" + Friend.class.getSimpleName().toLowerCase());
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        List<Friend> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Friend f = new Friend();
                f.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                f.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
                f.setImage(cursor.getString(cursor.getColumnIndex("image")));
                f.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                list.add(f);
            }
            // The cursor is closed only after every row has been read into the list.
            cursor.close();
        }

        // The row count is shown as a toast; the empty-string prefix turns the int into text.
        ToastUtil.showCustomToastText("" + list.size());
        return list;
    }

    public void testAddMessage(View view) {
        List<MyMessage> messageList = new ArrayList<>();
        // Builds 3000 messages, three for each of the 1000 iterations, and saves them all in one
        // call.
        for (int i = 0; i < 1000; i++) {
            messageList.add(buildMessage("1", i + ""));
            messageList.add(buildMessage("2", i + ""));
            messageList.add(buildMessage("3", i + ""));
        }

        MessageDao.getInstance().saveOfflineMessages(messageList);
    }

    private MyMessage buildMessage(String targetId, String hahahh) {
        Friend friend = new Friend();
        friend.setUserId("1");
        friend.setNickname("Nickname");
        friend.setImage("0");
        // Every message is built by ChatMessageFactory from the same fixed friend with user id 1
        // and the same text payload.
        return ChatMessageFactory.createOutgoing(friend, 1,
                new MyMessageJson("哈哈哈"));
    }

    public void testSaveMobile(View view) {
    }
}
