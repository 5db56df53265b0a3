package com.belvelio.sasa.watch.view.floatUtil;

// WATCH-PLACEHOLDER
interface FloatResumeListener {
}
