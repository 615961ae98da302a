package com.fenneLin.baidupcs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.fenneLin.syn.SignInActivity;

/**
 * Sign-in for the account and the cloud disk. Sign-in starts the sign-in screen for a result.
 */
public class FileSynHelper {
    private static final FileSynHelper instance = new FileSynHelper();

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
        host.startActivityForResult(new Intent(host, SignInActivity.class), requestCode);
    }
}
