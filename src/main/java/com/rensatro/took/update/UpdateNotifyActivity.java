/*
 * Shows the update UI for the UpdateInfo passed in the "data" extra, choosing one of three dialogs
 * in onCreate. If a download with this URL and path is already running, it reattaches and shows
 * progress; otherwise a verified APK gets the install dialog, and anything else gets the update
 * prompt after the stale file is deleted. The download dialog follows its request through
 * onProgress and onEventRunEnd. Cancelling any dialog finishes the activity, and finishing it for
 * a mandatory update sends MANDATORY_UPDATE_CLOSED.
 */
package com.rensatro.took.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.update.UpdateManager.UpdateInfo;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.utils.FileHelper;

public class UpdateNotifyActivity extends BaseActivity implements OnClickListener {

    private UpdateInfo updateInfo;

    /**
     * These views exist only after showDownloadDialog has built its dialog, so they stay null in
     * the install and prompt paths.
     */
    private TextView progressDescription;
    private TextView cancelButton;
    private TextView backgroundButton;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Built on first show and reused, so a retry keeps the same views.
     */
    private Dialog downloadDialog;
    /**
     * The download this activity follows, either found running in onCreate or sent by
     * startDownload; a retry replaces it.
     */
    private Request downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("data");
        String path = UpdateManager.getInstance().getApkPath(updateInfo);
        // Searches with the same url and path arguments that startDownload and UpdateManager send,
        // so a download started from either is found.
        Request runningTask = eventManager
                .findRunningEvent(UpdateManager.installTaskId, updateInfo.getUrl(), path);
        if (runningTask == null) {
            // The apk_valid extra, set after a finished download, skips re-reading the archive.
            if (getIntent().getBooleanExtra("apk_valid", false)
                    || UpdateManager.isApkValid(path, updateInfo)) {
                showInstallDialog();
            } else {
                // An invalid or partial file is removed so the next download starts from nothing.
                FileHelper.deleteFile(path);
                showUpdateDialog();
            }
        } else {
            downloadTask = runningTask;
            // The dialog is built before the bar is seeded, and both listeners are added so
            // progress and the end of the download reach this activity.
            showDownloadDialog();
            progressBar.setProgress(runningTask.getProgress());
            eventManager.addEventProgressListener(runningTask, this);
            runningTask.addEventListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the download so it does not call back into a destroyed activity.
        if (downloadTask != null) {
            eventManager.removeEventProgressListener(downloadTask, this);
            downloadTask.removeEventListener(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close of a mandatory update, whichever button or cancel led here.
        if (updateInfo.isMust()) {
            eventManager.sendEventSync(EventCodes.MANDATORY_UPDATE_CLOSED, new Object[0]);
        }
    }

    @Override
    public void onProgress(Request evt, int iProgress) {
        super.onProgress(evt, iProgress);
        // Guards against progress arriving before the download dialog has created its views.
        if (progressBar != null) {
            progressBar.setProgress(iProgress);
            // Example: 42 is shown as "42%" inside the update_progress text.
            progressDescription.setText(getString(R.string.update_progress, iProgress + "%"));
        }
    }

    @Override
    public void onEventRunEnd(Request evt) {
        super.onEventRunEnd(evt);
        // When isSuccess() holds, the file is offered for install. Any other end counts as a
        // failure and turns the button into a retry.
        if (evt.getNumericCode() == UpdateManager.installTaskId) {
            if (evt.isSuccess()) {
                // For a mandatory update this also re-enables the button that showDownloadDialog
                // dimmed.
                backgroundButton.setText(R.string.update_install);
                setButtonEnabled(true,backgroundButton);
                progressDescription.setText(getString(R.string.update_finish));
                // Sets the bar full on success whatever the last reported progress was.
                progressBar.setProgress(100);
            } else {
                backgroundButton.setText(R.string.retry);
                setButtonEnabled(true,backgroundButton);
                progressDescription.setText(R.string.update_download_fail);
            }
        }
    }

    protected void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new Dialog(this, R.style.DialogStyle);
            downloadDialog.setContentView(R.layout.update_dialog_download);

            // Every cancel() on this dialog fires this listener, so each button that cancels also
            // ends the activity.
            OnCancelListener cancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };
            downloadDialog.setOnCancelListener(cancelListener);

            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // One button acts by download state: still running means continue in
                        // background, success means install, anything else means retry.
                        case R.id.btnBackground:
                            if (eventManager.isEventRunning(downloadTask)) {
                                // Let the download continue in the background
                                downloadTask.addEventListener(UpdateManager.getInstance());
                                downloadDialog.cancel();
                            } else if (downloadTask.isSuccess()) {
                                UpdateManager.installApk(
                                        UpdateNotifyActivity.this,
                                        UpdateManager.getInstance().getApkPath(
                                                updateInfo));
                                downloadDialog.cancel();
                            } else {
                                startDownload();
                            }
                            break;
                        default:
                            // The cancel button stops the download, then the dialog cancel
                            // finishes the activity.
                            eventManager.cancelEvent(downloadTask);
                            downloadDialog.cancel();
                            break;
                    }
                }
            };
            cancelButton = (TextView) downloadDialog
                    .findViewById(R.id.btnCancel);
            titleView = (TextView) downloadDialog
                    .findViewById(R.id.tvTitle);
            backgroundButton = (TextView) downloadDialog
                    .findViewById(R.id.btnBackground);
            backgroundButton.setOnClickListener(onClickListener);
            cancelButton.setOnClickListener(onClickListener);
            progressDescription = (TextView) downloadDialog
                    .findViewById(R.id.progressDescrible);
            progressBar = (ProgressBar) downloadDialog
                    .findViewById(R.id.downloadProgress);
            titleView.setText(getString(R.string.update_download_title,
                    updateInfo.getVersion()));
            // A mandatory update cannot be sent to the background; the button stays dimmed until
            // onEventRunEnd enables it for install or retry.
            if (updateInfo.isMust()) {
                backgroundButton.setEnabled(false);
                ViewCompat.setAlpha(backgroundButton, 0.5f);
            }
            downloadDialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches are ignored, so only the buttons close the dialog.
            downloadDialog.setCancelable(false);
        }
        downloadDialog.show();
    }

    private void showInstallDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);

        OnCancelListener cancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        dialog.setOnCancelListener(cancelListener);
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnOK:
                        // The cancel that follows also finishes this activity through the cancel
                        // listener.
                        UpdateManager.installApk(UpdateNotifyActivity.this,
                                UpdateManager.getInstance().getApkPath(updateInfo));
                        // falls through to close the dialog
                    default:
                        dialog.cancel();
                        break;
                }
            }
        };

        dialog.setContentView(R.layout.update_dialog_info);
        TextView title = (TextView) (dialog.findViewById(R.id.tvTitle));
        title.setText(R.string.update_install_dialog__title);
        String lastVersion = getString(R.string.update_last_version);
        String content = getString(R.string.update_content);
        // The first line is update_last_version filled with the version; the second is
        // update_content filled with the release notes after a line break.
        String msg = String.format(lastVersion, updateInfo.getVersion()) + "\n"
                + String.format(content, "\n" + updateInfo.getContent());
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        TextView ok = (TextView) dialog.findViewById(R.id.btnOK);
        ok.setText(R.string.update_install_dialog_btn_ok);
        ok.setOnClickListener(onClickListener);
        TextView cancel = (TextView) dialog.findViewById(R.id.btnCancel);
        cancel.setText(R.string.update_install_dialog_btn_cancel);
        cancel.setOnClickListener(onClickListener);
        dialog.show();
    }

    /**
     * Required by OnClickListener; the buttons use their own anonymous listeners, so this does
     * nothing.
     */
    public void onClick(View v) {
    }

    private void showUpdateDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);

        OnCancelListener cancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        dialog.setOnCancelListener(cancelListener);
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnOK:
                        // The download dialog is shown first so its views exist before progress
                        // arrives.
                        showDownloadDialog();
                        startDownload();
                        // dismiss, unlike cancel, does not fire the cancel listener, so the
                        // activity stays open for the download.
                        dialog.dismiss();
                        break;
                    default:
                        // Ignoring the update cancels the prompt, which finishes the activity.
                        dialog.cancel();
                        break;
                }
            }
        };

        dialog.setContentView(R.layout.update_dialog_info);
        TextView title = (TextView) (dialog.findViewById(R.id.tvTitle));
        title.setText(updateInfo.getTitle());
        String lastVersion = getString(R.string.update_last_version);
        String content = getString(R.string.update_content);
        String msg = String.format(lastVersion, updateInfo.getVersion()) + "\n"
                + String.format(content, "\n" + updateInfo.getContent());
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        TextView ok = (TextView) dialog.findViewById(R.id.btnOK);
        ok.setText(R.string.instant_update);
        ok.setOnClickListener(onClickListener);
        TextView cancel = (TextView) dialog.findViewById(R.id.btnCancel);
        cancel.setText(R.string.overlook);
        cancel.setOnClickListener(onClickListener);
        dialog.show();
    }

    private void startDownload() {
        // Passes the activity as the end listener, plus the url and path that onCreate later
        // searches for.
        Request evt = eventManager.sendEvent(UpdateManager.installTaskId, this,
                new Object[]{updateInfo.getUrl(), UpdateManager.getInstance().getApkPath(updateInfo)});
        eventManager.addEventProgressListener(evt,this);
        // Kept so the background button, the cancel button and onDestroy act on the newest
        // download.
        downloadTask = evt;
    }

    private void setButtonEnabled(boolean enabled,View view){
        view.setEnabled(enabled);
        // Same half alpha as the mandatory-update dimming, restored to full when enabled.
        ViewCompat.setAlpha(view, enabled ? 1.0f : 0.5f);
    }
}
