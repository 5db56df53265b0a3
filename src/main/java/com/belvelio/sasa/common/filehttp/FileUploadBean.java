package com.belvelio.sasa.common.filehttp;

import java.io.Serializable;

/**
 * "data" of a file-server upload reply: the stored file (master), its thumbnail or second file
 * (slave) and, while a chunked upload is going on, the key of the next chunk.
 */
public class FileUploadBean implements Serializable {

    private String master;
    private String slave;
    private String fileKey;

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getSlave() {
        return slave;
    }

    public void setSlave(String slave) {
        this.slave = slave;
    }

    public String getFileKey() {
        return fileKey;
    }
}
