// Stand-in for GSYVideoPlayer's VideoAllCallBack (obfuscated as c.h). Every callback gets (url, title, player).
package com.shuyu.gsyvideoplayer.c;

public interface h {
    /** onStartPrepared */
    void a(String url, Object... objects);

    /** onPrepared */
    void b(String url, Object... objects);

    /** onClickStartIcon */
    void c(String url, Object... objects);

    /** onClickStartError */
    void d(String url, Object... objects);

    /** onClickStop */
    void e(String url, Object... objects);

    /** onClickStopFullscreen */
    void f(String url, Object... objects);

    /** onClickResume */
    void g(String url, Object... objects);

    /** onClickResumeFullscreen */
    void h(String url, Object... objects);

    /** onClickSeekbar */
    void i(String url, Object... objects);

    /** onClickSeekbarFullscreen */
    void j(String url, Object... objects);

    /** onEnterFullscreen */
    void k(String url, Object... objects);

    /** onQuitFullscreen */
    void l(String url, Object... objects);

    /** onQuitSmallWidget */
    void m(String url, Object... objects);

    /** onEnterSmallWidget */
    void n(String url, Object... objects);

    /** onTouchScreenSeekVolume */
    void o(String url, Object... objects);

    /** onTouchScreenSeekPosition */
    void p(String url, Object... objects);

    /** onTouchScreenSeekLight */
    void q(String url, Object... objects);

    /** onPlayError */
    void r(String url, Object... objects);

    /** onClickStartThumb */
    void s(String url, Object... objects);

    /** onClickBlank */
    void t(String url, Object... objects);

    /** onClickBlankFullscreen */
    void u(String url, Object... objects);

    /** onAutoComplete */
    void v(String url, Object... objects);
}
