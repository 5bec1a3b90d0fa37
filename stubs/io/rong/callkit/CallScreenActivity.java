// Stand-in for RongCloud CallKit's call screen (SDK not served here; no media engine): a plain screen for the call
// RongCallKit.startSingleCall dialed (extras "callId", "targetId", "video"), naming whom it calls and whether audio or
// video. Its hang-up button (and back) ends the call as RongCallClient.hangUpCall does, then closes the screen.
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallClient;

public class CallScreenActivity extends Activity {
    private Button hangUp;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        TextView who = new TextView(this);
        who.setText("呼叫：" + getIntent().getStringExtra("targetId"));
        screen.addView(who);
        TextView media = new TextView(this);
        media.setText(getIntent().getBooleanExtra("video", false) ? "视频通话" : "语音通话");
        screen.addView(media);
        hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RongCallClient.getInstance().hangUpCall(getIntent().getStringExtra("callId"));
                finish();
            }
        });
        screen.addView(hangUp);
        setContentView(screen);
    }

    @Override public void onBackPressed() {
        hangUp.performClick();
    }
}
