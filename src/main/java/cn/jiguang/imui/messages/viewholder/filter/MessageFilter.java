package cn.jiguang.imui.messages.viewholder.filter;

import com.belvelio.sasa.common.db.model.IMessage;

/**
 * One step of a FilterChain: rewrites the text of a message in place.
 */
public interface MessageFilter {

    void onFilter(IMessage message);
}
