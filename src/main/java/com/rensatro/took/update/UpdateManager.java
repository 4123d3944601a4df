/*
 * Runs the app's update flow from one shared instance that registers an HTTP runner for the check
 * and a download runner for the APK, then handles their ends. A result reporting an update opens
 * UpdateNotifyActivity, except that the automatic check of a non-mandatory update may first
 * download in the background. The APK is stored per version and counts as usable only when its
 * versionName matches and its signatures equal the installed app's. The forceCheck and updateInfo
 * fields carry state from a started check to its completion.
 */
package com.rensatro.took.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.rensatro.took.activity.home.HomeActivity;
import com.framework.core.ActivityCallbacks;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.garbenor.core.http.DownloadRunner;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager implements ActivityCallbacks.OnBaseActivityListener,
        EventBase.EventRunEndListener {

    /**
     * Codes taken from EventCodes.nextEventCode() at class load; UpdateNotifyActivity uses
     * installTaskId to find and start downloads.
     */
    public static final int installTaskId = EventCodes.nextEventCode();
    public static final int checkTaskId = EventCodes.nextEventCode();

    /**
     * Created eagerly, so the runners and the recheck listener are registered when the class is
     * first loaded.
     */
    private static UpdateManager instance = new UpdateManager();

    private EventManager dispatcher;

    /**
     * Null until a check succeeds; each later success replaces it.
     */
    private UpdateInfo updateInfo;

    private UpdateManager() {
        dispatcher = EventManager.getInstance();
        dispatcher.registerEventRunner(checkTaskId,
                new SimpleHttpRunner("user_checkUpdate", UpdateInfoBean.class));
        dispatcher.registerEventRunner(installTaskId, new DownloadRunner());
        dispatcher.addEventListener(EventCodes.RECHECK_UPDATE, this);

    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Set by every startCheck and read only when the check ends, so a newer call overwrites the
     * mode of one still in flight.
     */
    private boolean forceCheck;

    public boolean checkForUpdate() {
        return startCheck(false);
    }

    /**
     * Returns false only when a download is running and a result is already known; the activity is
     * then reopened instead of checking again. Otherwise a check is sent and true is returned.
     */
    private boolean startCheck(boolean force) {
        forceCheck = force;
        boolean result = true;
        if (dispatcher.hasRunningEvent(installTaskId)) {
            if (updateInfo == null) {
                dispatcher.sendEvent(checkTaskId, this, new Object[0]);
            } else {
                startUpdateActivity(updateInfo);
                result = false;
            }
        } else {
            dispatcher.sendEvent(checkTaskId, this, new Object[0]);
        }
        return result;
    }

    @Override
    public void onBaseActivity(BaseActivity activity) {
        // Reaching HomeActivity starts the automatic check, the only mode that may download
        // without prompting.
        if (activity instanceof HomeActivity) {
            startCheck(true);
        }
    }

    private boolean pendingCheck = false;

    public boolean hasUpdate() {
        return updateInfo != null && updateInfo.isUpdate();
    }

    @Override
    public void onEventRunEnd(Request evt) {
        // Receives ends of checks and downloads sent with this manager as listener, downloads the
        // activity hands over, and RECHECK_UPDATE events registered in the constructor.
        int code = evt.getNumericCode();
        if (code == checkTaskId) {
            if (evt.isSuccess()) {
                updateInfo = evt.findResult(UpdateInfo.class);
                UpdateInfo info = updateInfo;
                if (info.isUpdate()) {
                    // A manual check or a mandatory update opens the activity directly.
                    if (forceCheck && !info.isMust()) {
                        // A file from an earlier download that still verifies goes straight to the
                        // activity, which then offers install.
                        if (isApkValid(getApkPath(info), info)) {
                            startUpdateActivity(info);
                        } else {
                            // Download silently when allowed, otherwise just notify
                            if (autoDownload) {
                                // Background download needs both autoDownload and Wi-Fi; its end
                                // returns here as installTaskId.
                                if (CommonUtils.isWifiConnected(AppContext.getContext())) {
                                    dispatcher.sendEvent(installTaskId, this,
                                            new Object[]{info.getUrl(), getApkPath(info)});
                                } else {
                                    startUpdateActivity(info);
                                }
                            } else {
                                startUpdateActivity(info);
                            }
                        }
                    } else {
                        startUpdateActivity(info);
                    }
                }
            }
        } else if (code == EventCodes.RECHECK_UPDATE) {
            if (pendingCheck) {
                startCheck(true);
            }
        } else if (code == installTaskId) {
            if (evt.isSuccess()) {
                // apk_valid true lets the activity skip re-reading the archive and show the
                // install dialog.
                launchUpdateActivity(updateInfo, true);
            }
        }
    }

    private void startUpdateActivity(UpdateInfo updateInfo) {
        launchUpdateActivity(updateInfo, false);
    }

    private void launchUpdateActivity(UpdateInfo updateInfo, boolean apkValid) {
        Context ctx = AppContext.getContext();
        Intent intent = new Intent(ctx, UpdateNotifyActivity.class);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", updateInfo);
        intent.putExtra("apk_valid", apkValid);
        ctx.startActivity(intent);
    }

    /**
     * Example: version 2.1 gives <storage dir>/updateApk/2.1.apk, so each version has its own file
     * and a running download can be matched by this path.
     */
    public String getApkPath(UpdateInfo info) {
        return CommonUtils.getStorageDir(AppContext.getContext())
                + File.separator + "updateApk" + File.separator + info.getVersion() + ".apk";
    }

    private boolean autoDownload = false;

    /**
     * True only if the archive's versionName equals the server version and hasAppSignature passes;
     * an unreadable file or any exception gives false.
     */
    public static boolean isApkValid(String apk, UpdateInfo info) {
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(apk,
                    PackageManager.GET_ACTIVITIES);
            String version = info.getVersion();
            if (pi != null) {
                return pi.versionName.equals(version)
                        && hasAppSignature(AppContext.getContext(), apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasAppSignature(Context ctx, String apk) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
            // Rejects an archive without signatures or built for another package name before
            // comparing.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so signature order does not matter; both sides must hold the same
            // distinct signatures.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the system installer through a VIEW intent with the APK MIME type; does nothing if the
     * file is absent or fails the signature check. The url parameter is a file path.
     */
    public static void installApk(Context ctx, String url) {
        File apk = new File(url);
        if (apk.exists() && hasAppSignature(ctx, url)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(apk),
                    "application/vnd.android.package-archive");
            ctx.startActivity(intent);
        }
    }

    /**
     * Serializable so an instance can be put in the intent as the "data" extra.
     */
    public interface UpdateInfo extends Serializable {
        boolean isUpdate();

        boolean isMust();

        String getTitle();

        String getContent();

        String getVersion();

        String getUrl();
    }
}
