/*
 * ARouter provider contract for verifying an email address under a numeric task id.
 */
package com.belvelio.sasa.common;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IMomentCheckEmailService extends IProvider {

    void verifyEmail(Context context, int taskId, String email);
}
