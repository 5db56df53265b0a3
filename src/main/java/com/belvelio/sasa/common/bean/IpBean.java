package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** A server address "host:port" to connect the IM socket to. */
public class IpBean implements Serializable {

    private String ip;
    private String host;
    private int port;
    /** 0 default address, 1 address from the address service. */
    private int connectType;
    private boolean connectResult;

    public String getIp() {
        return ip;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public boolean getConnectResult() {
        return connectResult;
    }

    public void setConnectResult(boolean connectResult) {
        this.connectResult = connectResult;
    }


    /** ip is "host:port"; without a port, 0 is used. */
    public IpBean(String ip) {
        this.ip = ip;
        int colon = ip == null ? -1 : ip.lastIndexOf(':');
        if (colon < 0) {
            this.host = ip;
            return;
        }
        this.host = ip.substring(0, colon);
        try {
            this.port = Integer.parseInt(ip.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            this.port = 0;
        }
    }
}
