package cn.jiguang.imui.messages.ptr;

/**
 * Starts the work behind a pull-to-refresh; call frame.refreshComplete() when it is done.
 */
public interface PtrHandler {

    void onRefreshBegin(PullToRefreshLayout frame);
}
