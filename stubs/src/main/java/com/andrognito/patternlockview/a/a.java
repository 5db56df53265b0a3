// Stand-in for PatternLockViewListener under its obfuscated name a.a: b()=onStarted,
// a(list)=onProgress, b(list)=onComplete, a()=onCleared.
package com.andrognito.patternlockview.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface a {
    void b();

    void a(List<PatternLockView.Dot> progressPattern);

    void b(List<PatternLockView.Dot> pattern);

    void a();
}
