/*
 * Shows an invite screen with four share rows and, on a tap, hands a prepared invite message to
 * another app. onCreate builds inviteText from a fixed URL and a string resource, then registers
 * this activity as the click listener of each row. onClick routes by the tapped row id to the
 * matching email, SMS, Facebook or WhatsApp helper. inviteText is set in onCreate before the rows
 * get listeners, so it is always filled when a helper reads it.
 */
package com.belvelio.sasa.chat.business.contact.inavite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 邀请页面
 */
public class InviteActivity extends AbsLifecycleActivity<InviteViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inivite);

        inviteUrl = "http://spread.example:8768/im";
        // The URL fills the format argument of common_invite_friend, and every channel reuses this
        // same text.
        inviteText = StringUtils2.getString(R.string.common_invite_friend, new Object[]{inviteUrl});
        initViews();
    }

    private void initViews() {
        setTitleText(StringUtils2.getStringRes(R.string.common_ctrl_invite));
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.ll_sms).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
    }


    String inviteUrl;

    String inviteText;

    @Override
    public void onClick(View v) {
        // clickedViewId is inherited from the base activity and read right after super.onClick. An
        // exception from a helper, such as no app handling the SMS intent, is printed and
        // swallowed so the tap does not crash the screen.
        super.onClick(v);
        try {
            if (clickedViewId == R.id.ll_email) {
                inviteByEmail();

            } else if (clickedViewId == R.id.ll_sms) {
                inviteBySms();

            } else if (clickedViewId == R.id.ll_facebook) {
                inviteByFacebook();

            } else if (clickedViewId == R.id.ll_whatsapp) {
                inviteByWhatsApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inviteByEmail() {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("plain/text");    //设置分享内容的类型
        // The empty mailto: URI limits ACTION_SENDTO to mail apps, and the chooser lets the user
        // pick one.
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_TEXT,  inviteText);    //extra是要附加的额外的内容
        startActivity(Intent.createChooser(i,"Email"));
    }

    private void inviteBySms() {
        Intent intent2 = new Intent(Intent.ACTION_SENDTO);
        intent2.setData(Uri.parse("smsto:"));
        // Messaging apps read sms_body as the prefilled text. No recipient is set, so the user
        // picks one.
        intent2.putExtra("sms_body", inviteText);
        startActivity(intent2);
    }

    private void inviteByFacebook() {
    }

    private void inviteByWhatsApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Pinning the package sends the text straight to WhatsApp. If WhatsApp is absent,
        // startActivity throws ActivityNotFoundException, which is only logged.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, inviteText);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            LogUtils.logMessage("WhatsApp have not been installed.");
        }
    }
}
