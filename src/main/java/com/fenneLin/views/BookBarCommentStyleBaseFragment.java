package com.fenneLin.views;

import android.view.View;

/** The comment rows of a topic's list. */
public class BookBarCommentStyleBaseFragment {
    /** A comment row's button was tapped; position is the row's index among the items. */
    public interface CommentActionListener {
        /**
         * commentbtn is the view that was tapped.
         */
        void onCommentAction(View commentbtn, int position);
    }
}
