/*
 * Mutable holder of public fields for a register or login flow; RegisterReqBeanV2 reads them to
 * build its request body.
 */
package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.UserInfo;

import java.io.Serializable;

/**
 * 作用: 注册或者登录的封装
 **/
public class RegOrLoginBean implements Serializable {
    public int registerType;//注册类型
    public PlatformBean platformBean;
    public UserInfo userInfo;
    public Region selectRegion;
    public String phone;
    public String passwd;
    public String loginType;
    public String sms;
    public String oldMobileNumber;
    public String uid;
    public String nickName;
    public String email;
    public String userName;
    /**
     * Primitive, so it stays 0 unless set, and that 0 is what RegisterReqBeanV2 copies.
     */
    public long inviteBy;
    public String birthday;
    public int gender;
    public int wayType;
    public int deliveryMethod;
}
