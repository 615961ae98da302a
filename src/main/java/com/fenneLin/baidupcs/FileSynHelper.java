package com.fenneLin.baidupcs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.syn.SignInActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in for the account and the cloud disk. Sign-in starts the sign-in screen for a result; the
 * cloud disk's sign-in is a stand-in on the content server.
 */
public class FileSynHelper {
    public interface MLoginObserver {
        void OnLogin(boolean status);

        void OnLogout();
    }

    private static final FileSynHelper instance = new FileSynHelper();
    private final List<MLoginObserver> loginObservers = new ArrayList<MLoginObserver>();
    private long cloudUserId = 0;

    public static FileSynHelper getInstance() {
        return instance;
    }

    public void login(Fragment host, String scope, int requestCode) {
        host.startActivityForResult(new Intent(host.getActivity(), SignInActivity.class), requestCode);
    }

    public void login(Activity host, String scope) {
        login(host, scope, 0);
    }

    public void login(Activity host, String scope, int requestCode) {
        login(host, scope, requestCode, -1);
    }

    /** The sign-in screen returns the action in "default_intent_key". */
    public void login(Activity host, String scope, int requestCode, int action) {
        host.startActivityForResult(new Intent(host, SignInActivity.class).putExtra("default_intent_key", action), requestCode);
    }

    /** Whether the signed-in user's cloud disk is signed in. */
    public boolean isLogin(Activity activity) {
        return cloudUserId > 0 && cloudUserId == InforSyn.getInstance().getUser().getUserId();
    }

    public void addBaiduYunLoginOvserver(MLoginObserver observer) {
        if (!loginObservers.contains(observer)) {
            loginObservers.add(observer);
        }
    }

    /** Stand-in for the cloud disk's sign-in: signs the user's cloud disk in on the server. */
    public void loginBaiduYun(Activity activity, boolean force) {
        final long userId = InforSyn.getInstance().getUser().getUserId();
        HttpEngine.getInstance().enqueue(new HttpRequest(0, "/cloud/login?userId=" + userId, HttpRequest.Method.METHOD_GET,
                new HttpCallback() {
                    @Override
                    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                        boolean ok = httpStatus == 200 && ((String) result).contains("\"state\":0");
                        if (ok) {
                            cloudUserId = userId;
                        }
                        for (MLoginObserver observer : new ArrayList<MLoginObserver>(loginObservers)) {
                            observer.OnLogin(ok);
                        }
                    }
                }, null));
    }
}
