// Stand-in for Meituan-Dianping Logan's LoganConfig (Logan is not served by Maven Central).
package com.dianping.logan;

public class LoganConfig {
    String cachePath;
    String path;
    /**
     * Never read here, where logs stay plain text; Logan encrypts its log files with this key and
     * IV.
     */
    byte[] encryptKey16;
    byte[] encryptIv16;

    private LoganConfig() {
    }

    public static final class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIv16 = iv;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
