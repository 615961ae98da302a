/*
 * A reply box for a comment: bindComment sets the hint to the commenter's name and wires the send
 * button, which hands the bound comment and the typed text to the SubmitListener. The owner clears
 * the box with clearText.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenneLin.bookshare.BookShareMeta;
import com.liuyue.reader.R;

/** The input panel for a reply to a comment: a text box and a send button. */
public class BookBarInputToolNoteDetail extends LinearLayout {
    public interface SubmitListener {
        void onSubmit(Object obj, String text);
    }

    private SubmitListener submitListener;
    private BookShareMeta.MBookBarCommentItem comment;

    public BookBarInputToolNoteDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSubminLister(SubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Looked up on each use, so the layout's input_et must exist.
     */
    private EditText input() {
        return (EditText) findViewById(R.id.input_et);
    }

    /** The comment the reply answers. */
    public void bindComment(BookShareMeta.MBookBarCommentItem item, int type) {
        comment = item;
        input().setHint("回复 " + item.iUserName);
        // Each call replaces the click listener; the submit listener must be set before a tap, and
        // empty text is passed on as it is.
        findViewById(R.id.send_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onSubmit(comment, input().getText().toString());
            }
        });
    }

    public void clearText() {
        input().setText("");
    }
}
