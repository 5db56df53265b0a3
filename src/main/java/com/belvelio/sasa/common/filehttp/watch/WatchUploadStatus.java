/*
 * Integer state codes that upload jobs save and broadcast, and that the queue tests to decide what
 * to run.
 */
package com.belvelio.sasa.common.filehttp.watch;

/**
 * 动态上传状态
 */
public class WatchUploadStatus {
    public static final int START = 1;
    public static final int PAUSE = 2;
    public static final int ERR = 3;
    public static final int FINISH = 4;
    public static final int WIFISTOP = 5; //非wifi下阻止
}
