/*
 * Chooses the title and text from the "type" extra that start puts in the intent.
 */
package com.dorteto.shouhui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalmeren.common.BaseActivity;

/**
 * Shows one of the two documents: type 0 the user agreement, type 1 the privacy policy.
 */
public class ProtocolActivity extends BaseActivity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        // Any int is accepted; the screen reads only 1 as special.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initViews() {
        TextView contentText = findViewById(R.id.contentText);
        // A missing extra reads as 0, and every value other than 1 (for example 2 or -1) falls
        // through to the user agreement.
        if (getIntent().getIntExtra("type", 0) == 1) {
            setTitleBar("隐私政策", true);
            contentText.setText(R.string.privacy_policy);
        } else {
            setTitleBar("用户协议", true);
            contentText.setText(R.string.user_protocol);
        }
    }
}
