/*
 * Builds MainSlidingActivity under Robolectric against the server that StubServer.use starts. It
 * waits until the roll_fl frame is visible and the first page of vPager lists at least one row,
 * then prints every visible, non-empty text in the window's view tree.
 */
package com.fenneLin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.activityComm.MainSlidingActivity;
import com.liuyue.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the main screen against the stand-in server and prints the texts it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.use();
        Activity activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vPager);
        final View rollFrame = activity.findViewById(R.id.roll_fl);
        // waitFor runs the main looper, so network callbacks posted to it get to update the views.
        // The cast takes the pager's first child as a ListView.
        StubServer.waitFor(() -> rollFrame.getVisibility() == View.VISIBLE
                && ((ListView) pager.getChildAt(0)).getAdapter().getCount() > 0);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view ends the walk, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
