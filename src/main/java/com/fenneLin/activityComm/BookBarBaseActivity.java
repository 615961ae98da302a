package com.fenneLin.activityComm;

import android.app.Activity;

import com.fenneLin.listener.DataArrivalListener;

/**
 * A book bar screen. Subclasses take the server's answers first from here, and apply their skin
 * after this one's.
 */
public class BookBarBaseActivity extends Activity implements DataArrivalListener {

    /** Returns true when the base handled the answer; it handles none of these screens' answers. */
    @Override
    public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas) {
        // Returning false leaves every answer to the subclass.
        return false;
    }

    /**
     * Empty here. Subclasses call this first and then apply their own skin.
     */
    public void applySkin() {
    }
}
