/*
 * On each SMS provider change, reads the newest unread inbox message whose body contains "Sasai"
 * and writes its first four-digit run into the given EditText. Callers pair registerSmsObserver
 * with unregisterSmsObserver. The query runs on an RxJava IO thread and the text is set on the
 * main thread.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码短信获取
 */
public class SmsObserver extends ContentObserver {

  public static final String SMS_URI_INBOX = "content://sms/inbox";
  private EditText editText = null;
  private Context context;
  private String smsType;

  public SmsObserver(EditText editText, String type) {
    // With no Handler, onChange is called directly on the notifying thread, so the query work is
    // moved to Rx schedulers below.
    super(null);
    this.smsType = type;
    this.editText = editText;
    this.context = editText.getContext();
  }

  public void registerSmsObserver() {
    // The true flag also watches descendant URIs, so a change under the inbox path fires onChange.
    this.context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this);
  }

  public void unregisterSmsObserver() {
    this.context.getContentResolver().unregisterContentObserver(this);
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    if (editText == null) return;

    Observable.<String>create(emitter -> {
      String smsBody = "";
      Cursor cur = editText.getContext().getContentResolver().query(
          Uri.parse(SMS_URI_INBOX),
          new String[]{"_id", "address", "body", "read"},
          "body like ? and read=?",
          new String[]{"%Sasai%", "0"},
          "date desc");
      if (null == cur) {
        emitter.onNext(smsBody);
        return;
      }

      try {
      cur.moveToFirst();
      if (cur.moveToFirst()) {
        int index_Body = cur.getColumnIndex("body");
        smsBody = cur.getString(index_Body);
        // find() takes the first four consecutive digits, so "code 123456" yields "1234".
        Pattern pattern = Pattern.compile("\\d{4}");
        Matcher matcher = pattern.matcher(smsBody);
        if (matcher.find()) {
          String code = matcher.group(0);
          emitter.onNext(code);
        } else {
          emitter.onNext("");
        }
      } else {
        emitter.onNext("");
      }
      } finally {
        cur.close();
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(s -> {
          // An empty string means no cursor, no message or no match, and leaves the field
          // unchanged; errors go to the empty handler and are dropped.
          if (!TextUtils.isEmpty(s)) {
            if (editText != null) {
              editText.setText(s);
            }
          }
        }, throwable -> {
        });
  }
}
