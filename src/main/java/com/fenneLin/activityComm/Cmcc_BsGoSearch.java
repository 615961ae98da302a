/*
 * Lists every intent extra as a "key: value" line in a plain TextView; with no extras the view is
 * empty.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The search screen; it shows what it is handed.
 */
public class Cmcc_BsGoSearch extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Keys come in keySet order, and a null value prints as "null".
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
