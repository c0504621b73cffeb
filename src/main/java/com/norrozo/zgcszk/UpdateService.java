/*
 * Downloads an update APK and opens the system installer on it. onStartCommand builds the target
 * file from FileUtils.cachePath and the "version" extra, then runs DownloadHelper on RxJava's io
 * scheduler. It returns to the main thread to call install. Each start stops itself with its own
 * startId, after success or failure, so one download that finishes does not end the service while
 * a later start is still running.
 */
package com.norrozo.zgcszk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.norrozo.zgcszk.utils.DownloadHelper;
import com.norrozo.zgcszk.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Downloads the APK at the "url" extra (for the "version" extra) into FileUtils.cachePath off the
 * main thread, then hands it to the system installer and stops itself.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Without a URL the start ends at once.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A missing "version" extra gives the name zgcszk-null.apk.
        final File apk = new File(FileUtils.cachePath, "zgcszk-" + intent.getStringExtra("version") + ".apk");
        Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() {
                        // Blocks the io thread. A failure is thrown as an exception and reaches
                        // the error action below.
                        DownloadHelper.getInstance().startDownload(url, apk);
                        return apk;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        install(file);
                        stopSelf(startId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "APK download failed: " + url, throwable);
                        stopSelf(startId);
                    }
                });
        // NOT_STICKY: a download killed along with the process is not restarted.
        return START_NOT_STICKY;
    }

    /** Opens the installer on the APK; from API 24 a file:// uri may not leave the app. */
    private void install(File apk) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for this package, and the file's
            // folder must be among its paths; otherwise getUriForFile throws.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is required to start an activity from a service. The read grant lets the
        // installer open a content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
