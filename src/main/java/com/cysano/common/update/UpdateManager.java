/*
 * Checks the app server for a newer build and offers its download. checkUpdate records the
 * installed versionCode at once, then asks UpdateService on the io scheduler and stores the answer
 * in static state on the main thread. hasNewVersion compares the two values, and showUpdateDialog,
 * reached through instance, builds a dialog from the stored answer. The dialog reads fields of
 * that answer, so it belongs after hasNewVersion has turned true.
 */
package com.cysano.common.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.cysano.common.update.bean.VersionInfo;
import com.cysano.http.ApiClient;
import com.cysano.http.ApiUtils;
import com.cysano.http.RxSchedulers;

import io.reactivex.functions.Consumer;

/**
 * Asks the app server for the newest version and offers it. checkUpdate answers later (the
 * request runs off the main thread); until then hasNewVersion() keeps the last answer.
 */
public class UpdateManager {

    public static UpdateManager instance = new UpdateManager();

    private static VersionInfo versionInfo;
    private static int installedVersionCode;

    public static void checkUpdate(Activity activity) {
        try {
            installedVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info the installed code is 0, so any answer with a positive
            // versionCode counts as new.
            installedVersionCode = 0;
        }
        ApiClient.getInstance().create(UpdateService.class, ApiUtils.baseUrl)
                .getVersion(activity.getPackageName(), installedVersionCode)
                .compose(RxSchedulers.<VersionInfo>ioToMain())
                .subscribe(new Consumer<VersionInfo>() {
                    @Override
                    public void accept(VersionInfo info) {
                        versionInfo = info;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed check only logs; any earlier answer stays in versionInfo.
                        Log.w("UpdateManager", "version check failed", e);
                    }
                });
    }

    public static boolean hasNewVersion() {
        // Example: installed 12 and server 13 gives true; equal codes, or no answer yet, give
        // false.
        return versionInfo != null && versionInfo.getVersionCode() > installedVersionCode;
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Shows the new version; "update" opens its download address.
     */
    public void showUpdateDialog(final Activity activity) {
        // Captured once so the button opens the address of the version the dialog shows, even if a
        // later check replaces versionInfo.
        final VersionInfo info = versionInfo;
        new AlertDialog.Builder(activity)
                .setTitle("版本更新 " + info.getVersionName())
                .setMessage(info.getContent())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
                    }
                })
                .show();
    }
}
