package com.belvelio.sasa.watch.util;

// WATCH-PLACEHOLDER
public class RespCodeUtil {
}
