package cn.jiguang.imui.messages.viewholder.filter;

import com.belvelio.sasa.common.db.model.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters on a message in the order they were added.
 */
public class FilterChain implements MessageFilter {

    private final List<MessageFilter> filters = new ArrayList<>();

    public FilterChain add(MessageFilter filter) {
        filters.add(filter);
        return this;
    }

    @Override
    public void onFilter(IMessage message) {
        for (MessageFilter filter : filters) {
            filter.onFilter(message);
        }
    }
}
