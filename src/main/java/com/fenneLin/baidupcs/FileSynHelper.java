package com.fenneLin.baidupcs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.syn.SignInActivity;

import org.json.JSONObject;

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

    /** Told how the cloud disk's work went. */
    public interface FileSynDelegate {
        void onGetFileInfoFinish(String path, List<PCSFile> list);

        void onMakeDirFinish(boolean ok, Object obj);

        void onGetYunBooksFinish(boolean ok, List<BookSynTask> tasks);

        void onGetUserStorageInfo(long total, long free);

        void onSearchFilesFinish(boolean ok, List<BookSynTask> list);

        void onDeleteFinish(boolean ok, List<BookSynTask> tasks);

        void onUpdateProgress(BookSynTask task);

        void onSynFilish(BookSynTask task);

        void onSynFail(BookSynTask task);
    }

    /** A book going to or from the cloud disk. */
    public static class BookSynTask {
        public final String fileName;
        public String path;

        BookSynTask(String fileName) {
            this.fileName = fileName;
        }
    }

    /** The app's folder on the cloud disk. */
    private static final String CLOUD_DIR = "/apps/reader/";
    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static final FileSynHelper instance = new FileSynHelper();
    private final List<MLoginObserver> loginObservers = new ArrayList<MLoginObserver>();
    private final List<FileSynDelegate> delegates = new ArrayList<FileSynDelegate>();
    private long cloudUserId = 0;

    public static FileSynHelper getInstance() {
        return instance;
    }

    public void login(Fragment host, String scope, int requestCode) {
        // Started from the fragment, so the result comes back to the fragment's onActivityResult.
        host.startActivityForResult(new Intent(host.getActivity(), SignInActivity.class), requestCode);
    }

    public void login(Activity host, String scope) {
        // Request code 0.
        login(host, scope, 0);
    }

    public void login(Activity host, String scope, int requestCode) {
        // Action -1.
        login(host, scope, requestCode, -1);
    }

    /** The sign-in screen returns the action in "default_intent_key". */
    public void login(Activity host, String scope, int requestCode, int action) {
        host.startActivityForResult(new Intent(host, SignInActivity.class).putExtra("default_intent_key", action), requestCode);
    }

    /** Whether the signed-in user's cloud disk is signed in. */
    public boolean isLogin(Activity activity) {
        // True only after a successful cloud sign-in made for the current user. A different or
        // signed-out user reads as false, since cloudUserId starts at 0.
        return cloudUserId > 0 && cloudUserId == InforSyn.getInstance().getUser().getUserId();
    }

    public void addBaiduYunLoginOvserver(MLoginObserver observer) {
        // Duplicates are ignored, so each observer is told at most once per sign-in.
        if (!loginObservers.contains(observer)) {
            loginObservers.add(observer);
        }
    }

    public void addDelegate(FileSynDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(FileSynDelegate delegate) {
        delegates.remove(delegate);
    }

    /** The request that saves the file with those checksums to the user's cloud disk, if the disk holds that content. */
    public static String rapidUploadPath(String contentMd5, String sliceMd5, String crc32, String fileName, long fileSize) {
        // Only fileName is URI-encoded; the checksums go in as given.
        return "/cloud/save?userId=" + InforSyn.getInstance().getUser().getUserId() + "&contentMd5=" + contentMd5
                + "&sliceMd5=" + sliceMd5 + "&crc32=" + crc32 + "&fileName=" + Uri.encode(fileName) + "&fileSize=" + fileSize;
    }

    /** Saves the file by its checksums; the delegates hear onSynFilish or onSynFail. */
    public void RapidUpload(String contentMd5, String sliceMd5, String crc32, String fileName, long fileSize) {
        final BookSynTask task = new BookSynTask(fileName);
        HttpEngine.getInstance().enqueue(new HttpRequest(0, rapidUploadPath(contentMd5, sliceMd5, crc32, fileName, fileSize),
                HttpRequest.Method.METHOD_GET, new HttpCallback() {
                    @Override
                    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                        try {
                            // path stays null when the answer does not parse or has no "path".
                            task.path = new JSONObject((String) result).optString("path", null);
                        } catch (Exception e) {
                        }
                        // Iterates a copy, so a delegate may remove itself during its callback.
                        for (FileSynDelegate delegate : new ArrayList<FileSynDelegate>(delegates)) {
                            // Success means the answer carried a path.
                            if (task.path != null) {
                                delegate.onSynFilish(task);
                            } else {
                                delegate.onSynFail(task);
                            }
                        }
                    }
                }, null));
    }

    /** The download link of a file in the app's folder on the user's cloud disk. */
    public String getCloudLink(String fileName) {
        // The whole path is encoded: "a b.txt" becomes "%2Fapps%2Freader%2Fa%20b.txt".
        return HttpEngine.url("/cloud/download?userId=" + InforSyn.getInstance().getUser().getUserId() + "&path="
                + Uri.encode(CLOUD_DIR + fileName));
    }

    /** Stand-in for the cloud disk's sign-in: signs the user's cloud disk in on the server. */
    public void loginBaiduYun(Activity activity, boolean force) {
        // The user is captured when the request is made, so a sign-in records the user who asked.
        final long userId = InforSyn.getInstance().getUser().getUserId();
        HttpEngine.getInstance().enqueue(new HttpRequest(0, "/cloud/login?userId=" + userId, HttpRequest.Method.METHOD_GET,
                new HttpCallback() {
                    @Override
                    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                        // Needs status 200 and the literal text "state":0 in the body. {"state":0}
                        // passes; {"state": 0} does not.
                        boolean ok = httpStatus == 200 && ((String) result).contains("\"state\":0");
                        if (ok) {
                            // A failure leaves the earlier cloud sign-in as it was.
                            cloudUserId = userId;
                        }
                        // each observer is told once, then dropped
                        List<MLoginObserver> observers = new ArrayList<MLoginObserver>(loginObservers);
                        // Cleared before notifying, so an observer that adds itself again waits
                        // for the next sign-in.
                        loginObservers.clear();
                        for (MLoginObserver observer : observers) {
                            observer.OnLogin(ok);
                        }
                    }
                }, null));
    }
}
