/*
 * Rewrites the message text in place, replacing each full-width digit with its ASCII digit and
 * keeping every other character. Text is written back only when something changed; a missing JSON
 * or text leaves the message untouched.
 */
package cn.jiguang.imui.messages.viewholder.filter;

import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.model.IMessage;

/**
 * Turns full-width digits (U+FF10..U+FF19) in a message's text into ASCII digits.
 */
public class NumberFilter implements MessageFilter {

    @Override
    public void onFilter(IMessage message) {
        MyMessageJson json = message.getMsgJson();
        if (json == null || json.getText() == null) {
            return;
        }
        String text = json.getText();
        StringBuilder sb = new StringBuilder(text.length());
        boolean changed = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uFF10' && c <= '\uFF19') {
                c = (char) (c - 0xFEE0);
                changed = true;
            }
            sb.append(c);
        }
        if (changed) {
            json.setText(sb.toString());
        }
    }
}
