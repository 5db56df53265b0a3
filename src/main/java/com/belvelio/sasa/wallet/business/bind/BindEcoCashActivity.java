/*
 * Builds the EcoCash binding screen inside the shared wallet frame: a back button finishes the
 * activity, and the add button, or a request-code-10 result returning RESULT_OK, opens
 * V2BindSelectBankTypeActivity and closes this screen.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

public class BindEcoCashActivity extends WalletBaseActivity<BindEcoCashViewModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar();

        // The shared frame supplies the title bar and the rl_content container, and this screen's
        // own layout is placed inside it.
        setContentView(R.layout.activity_wallet_base);
        RelativeLayout rlContent = findViewById(R.id.rl_content);

        rlContent.setBackgroundColor(getBackgroundColor());
        // Passing true attaches the inflated layout to rlContent at once, so the tv_add lookup in
        // bindAddButton can find it.
        LayoutInflater.from(this).inflate(getLayoutResId(), rlContent, true);

        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.title_bar_title);
        title.setText(StringUtils2.getString(getTitleResId()));

        // Must run after the inflate above, because tv_add is only in the inflated layout.
        bindAddButton();
    }

    public int getLayoutResId() { return R.layout.activity_bind_ecocash; }

    public int getTitleResId() { return R.string.wallet_txt_bind; }

    public void bindAddButton() {
        findViewById(R.id.tv_add).setOnClickListener(v -> onAddClicked(v));
    }

    private void onAddClicked(View view) {
        V2BindSelectBankTypeActivity.startForget(this, false);
        finish();
    }

    public int getBackgroundColor() { return getResources().getColor(R.color.white); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored and the screen stays open.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            V2BindSelectBankTypeActivity.startForget(this, false);
            finish();
        }
    }
}
