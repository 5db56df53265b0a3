package com.belvelio.sasa.watch.view.floatUtil;

// WATCH-PLACEHOLDER
public class FloatWindowManager {
}
