/*
 * Gson model of an authorization login reply. It holds the requesting application's id, name and
 * logo, and a list of scopes that each have a code and a description text. The outer and inner
 * classes are all Serializable, with getters and setters only.
 */
package com.belvelio.sasa.main.business.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 授权登录返回
 */
public class AuthResult implements Serializable {
    private AppInfo oauthApplication;
    private ArrayList<AuthScope> scopes;

    public AppInfo getOauthApplication() {
        return oauthApplication;
    }

    public void setOauthApplication(AppInfo oauthApplication) {
        this.oauthApplication = oauthApplication;
    }

    public ArrayList<AuthScope> getScopes() {
        return scopes;
    }

    public void setScopes(ArrayList<AuthScope> scopes) {
        this.scopes = scopes;
    }

    public class AppInfo implements Serializable {
        private String appId;
        /**
         * The JSON key "name" is mapped onto appName by the Gson SerializedName annotation; the
         * other fields use their own names as keys.
         */
        @SerializedName("name")
        private String appName;
        private String appLogo;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppLogo() {
            return appLogo;
        }

        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }
    }

    /**
     * One requested permission: authorityCode is the scope and disContent is its description.
     */
    public class AuthScope implements Serializable {
        private String authorityCode;//授权范围
        private String disContent;//权限说明

        public String getAuthorityCode() {
            return authorityCode;
        }

        public void setAuthorityCode(String authorityCode) {
            this.authorityCode = authorityCode;
        }

        public String getDisContent() {
            return disContent;
        }

        public void setDisContent(String disContent) {
            this.disContent = disContent;
        }
    }
}
