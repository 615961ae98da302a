/*
 * Base for store screens. Subclasses call initToolbar after setting a layout that holds the
 * toolbar views. Each click goes to onViewClick, which subclasses extend, and the skin is
 * reapplied on every resume. At most one waiting dialog is held; cancelling it only dismisses it
 * and clears the reference.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.fenneLin.dialog.LoadingDialog;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.util.SkinManager;
import com.liuyue.reader.R;

/**
 * A store screen: its toolbar (back, and a button of the screen's own), a waiting dialog that
 * cancels the request, clicks handed to onViewClick, and the skin applied on every resume.
 */
public abstract class BookstoreYdxBase extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener,
        DataArrivalListener {
    protected ImageView toolbarButton;
    private Dialog waitingDialog = null;

    /**
     * Must run after setContentView with a layout holding toolbar_left_btn and toolbar_right_btn,
     * since both are looked up here.
     */
    protected void initToolbar() {
        findViewById(R.id.toolbar_left_btn).setOnClickListener(this);
        toolbarButton = (ImageView) findViewById(R.id.toolbar_right_btn);
        toolbarButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After super.onResume, so a skin change made on another screen shows when this one
        // returns.
        applySkin();
    }

    public void applySkin() {
        findViewById(android.R.id.content).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.clientbg));
        findViewById(R.id.toolbar_rl).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.titlebg, 0));
        ((ImageView) findViewById(R.id.toolbar_left_btn)).setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_back));
    }

    void showWaitingDialog(String message) {
        // Dismissing first keeps one dialog at a time, so an older one is never left on screen
        // without a reference.
        dismissWaitingDialog();
        waitingDialog = LoadingDialog.showWithMessage(this, message);
        // A back press or outside tap that cancels the dialog reaches onCancel, which clears
        // waitingDialog.
        waitingDialog.setOnCancelListener(this);
    }

    void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismissWaitingDialog();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /** Returns true when the base handled the click. */
    public boolean onViewClick(View view) {
        // Subclasses override, call super first, and handle only what it returns false for, such
        // as toolbarButton.
        if (view.getId() == R.id.toolbar_left_btn) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Override to change what back does; by default the screen finishes.
     */
    protected void goBack() {
        finish();
    }
}
