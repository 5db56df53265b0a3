package com.belvelio.sasa.common.filehttp;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the moment file server to an upload: {code, msg, data: {fileNames, fileDatas}}.
 */
public class PostFileUploadBean implements Serializable {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private List<String> fileNames;
        private List<FileDatas> fileDatas;

        public List<String> getFileNames() {
            return fileNames;
        }

        public List<FileDatas> getFileDatas() {
            return fileDatas;
        }
    }

    /** One stored file: name, image size, md5 and its blob address. */
    public static class FileDatas implements Serializable {
        private String fileName;
        private int width;
        private int height;
        private String md5;
        private String azureUrl;

        public String getFileName() {
            return fileName;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getMd5() {
            return md5;
        }

        public String getAzureUrl() {
            return azureUrl;
        }
    }
}
