package com.belvelio.sasa.watch.business.util;

// WATCH-PLACEHOLDER
public class PagingScrollHelper {
}
