/*
 * Shows the ping test layout and makes its result text view visible; nothing here writes a result
 * into it.
 */
package com.belvelio.sasa.main.business.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.main.R;

public class TestPingActivity extends BaseActivity {

    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ping);
        resultView = (TextView) findViewById(R.id.tv_result);

        resultView.setVisibility(View.VISIBLE);
    }
}
