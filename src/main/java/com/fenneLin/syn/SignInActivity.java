/*
 * A sign-in screen built in code: a nickname box and a button. A tap sends the name to /login; a
 * good answer becomes the shared user and the screen finishes with RESULT_OK, handing back the
 * caller's default_intent_key value.
 */
package com.fenneLin.syn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service's screen: signs a name in through the content server and
 * returns RESULT_OK with the caller's "default_intent_key" action.
 */
public class SignInActivity extends Activity implements View.OnClickListener, HttpCallback {
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        nameEdit = new EditText(this);
        nameEdit.setHint("昵称");
        Button button = new Button(this);
        button.setText("登录");
        button.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameEdit);
        layout.addView(button);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // The name is URI-encoded so spaces and reserved characters survive in the query; each tap
        // sends its own request.
        HttpEngine.getInstance().enqueue(new HttpRequest(0, "/login?name=" + Uri.encode(nameEdit.getText().toString()),
                HttpRequest.Method.METHOD_GET, this, null));
    }

    @Override
    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
        try {
            JSONObject json = new JSONObject((String) result);
            // userId, nickName and portrait must all be present, or the answer is treated as a
            // failure.
            InforSyn.getInstance().setUser(new InforSyn.User(json.getLong("userId"), json.getString("nickName"),
                    json.getString("portrait")));
            // The caller's default_intent_key is echoed back, or -1 when it sent none, so it can
            // tell which action asked for sign-in.
            setResult(RESULT_OK, new Intent().putExtra("default_intent_key",
                    getIntent().getIntExtra("default_intent_key", -1)));
            finish();
        } catch (Exception e) {
            // Any error, including a null or non-JSON answer, keeps the screen open for another
            // try.
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }
}
