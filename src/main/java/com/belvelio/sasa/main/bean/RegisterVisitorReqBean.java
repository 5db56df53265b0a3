/*
 * Guest registration body whose field initializers run for each new instance. They stamp the
 * platform type, the current time in seconds as text and a fresh LoginReqOtherBean.
 */
package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.util.TimeUtil;

import java.io.Serializable;

/**
 * 作用: 游客身份注册bean
 **/
public class RegisterVisitorReqBean implements Serializable{
    private String appType = AppConfig.platformType;//客户端类型ios,android
    private String timestamp = TimeUtil.currentSecondsString();//时间戳
    private LoginReqOtherBean other = new LoginReqOtherBean();//其它信息

}
