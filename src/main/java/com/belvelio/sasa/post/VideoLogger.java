package com.belvelio.sasa.post;

/**
 * Every callback of the player interface is an empty no-op. Subclasses override only the callbacks
 * they need, and unhandled ones are silently dropped.
 */
public abstract class VideoLogger implements com.shuyu.gsyvideoplayer.c.h {

    @Override
    public void a(String tag, Object... msg) {

    }

    @Override
    public void b(String tag, Object... msg) {

    }

    @Override
    public void c(String tag, Object... msg) {

    }

    @Override
    public void d(String tag, Object... msg) {

    }

    @Override
    public void e(String tag, Object... msg) {

    }

    @Override
    public void f(String tag, Object... msg) {

    }

    @Override
    public void g(String tag, Object... msg) {

    }

    @Override
    public void h(String tag, Object... msg) {

    }

    @Override
    public void i(String tag, Object... msg) {

    }

    @Override
    public void j(String tag, Object... msg) {

    }

    @Override
    public void k(String tag, Object... msg) {

    }

    @Override
    public void l(String tag, Object... msg) {

    }

    @Override
    public void m(String tag, Object... msg) {

    }

    @Override
    public void n(String tag, Object... msg) {

    }

    @Override
    public void o(String tag, Object... msg) {

    }

    @Override
    public void p(String tag, Object... msg) {

    }

    @Override
    public void q(String tag, Object... msg) {

    }

    @Override
    public void r(String tag, Object... msg) {

    }

    @Override
    public void s(String tag, Object... msg) {

    }

    @Override
    public void t(String tag, Object... msg) {

    }

    @Override
    public void u(String tag, Object... msg) {

    }
}
