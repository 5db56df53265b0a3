/*
 * Only shows the activity_voice_and_video layout when created; there is no other logic or state.
 */
package com.belvelio.sasa.chatm;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class VoiceAndVideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_and_video);

    }
}
