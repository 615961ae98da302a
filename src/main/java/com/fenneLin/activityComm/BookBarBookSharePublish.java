/*
 * Builds in code a text box and a send button for commenting on the topic passed in the intent.
 * Tapping send posts the text through BookSharePublishManager with this activity as the listener.
 * On answer state 0 it closes with RESULT_OK; on any other state it shows a failure toast and
 * stays open.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.listener.DataArrivalListener;

/**
 * Writes a comment on a book bar topic (the MBookBarPublishArgs in "default_intent_key") and
 * posts it through BookSharePublishManager.
 */
public class BookBarBookSharePublish extends Activity implements View.OnClickListener, DataArrivalListener {
    /** The topic whose comments earn a red packet. */
    public static final long SPECIAL_TOPIC_ID = 238341L;
    private EditText contentEdit;
    /**
     * Set once in onCreate from the intent; onCreate dereferences it at once, so the extra must be
     * an MBookBarPublishArgs.
     */
    private BookShareMeta.MBookBarPublishArgs args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = (BookShareMeta.MBookBarPublishArgs) getIntent().getSerializableExtra("default_intent_key");
        setTitle(args.iCreaterStr);
        contentEdit = new EditText(this);
        contentEdit.setHint(args.iTypeStr);
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contentEdit);
        layout.addView(sendButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Every tap posts again, and the text is sent as typed, even when it is empty.
        BookSharePublishManager.getInstance().publishComment(args.iTopicId, contentEdit.getText().toString(), this);
    }

    @Override
    public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas) {
        // State 0 is success: the result is set before finish so the caller's onActivityResult
        // sees RESULT_OK.
        if (iDataState == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "发表失败", Toast.LENGTH_SHORT).show();
        }
        // True either way, so the answer counts as handled whether it succeeded or failed.
        return true;
    }
}
