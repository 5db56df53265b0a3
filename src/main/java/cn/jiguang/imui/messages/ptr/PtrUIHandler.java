package cn.jiguang.imui.messages.ptr;

/**
 * Follows the states of a PullToRefreshLayout's header.
 */
public interface PtrUIHandler {

    /** The header went back to its hidden resting place. */
    void onUIReset(PullToRefreshLayout frame);

    /** The user started pulling the header down. */
    void onUIRefreshPrepare(PullToRefreshLayout frame);

    /** The pull was released far enough: refreshing. */
    void onUIRefreshBegin(PullToRefreshLayout frame);

    /** refreshComplete() was called; the header is about to close. */
    void onUIRefreshComplete(PullToRefreshLayout frame);
}
