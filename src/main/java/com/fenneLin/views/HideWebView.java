/*
 * Starts SurveyWebView with a "url" extra that HttpEngine.url builds from the path "/task?taskId="
 * plus the id; for example, taskId 7 gives the path "/task?taskId=7".
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Intent;

import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.http.HttpEngine;

/** Shows a task's detail page. */
public class HideWebView {

    public static void ShowBriefTaskDetail(Activity activity, long taskId) {
        activity.startActivity(new Intent(activity, SurveyWebView.class).putExtra("url", HttpEngine.url("/task?taskId=" + taskId)));
    }
}
