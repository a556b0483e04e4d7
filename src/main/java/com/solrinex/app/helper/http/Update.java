/*
 * Starts an in-app update from a static entry point. After a connectivity check, it shows an
 * untitled dialog with a transparent background that holds a themed ring progress bar, passes that
 * bar to a DownloadAndInstallApk, and starts the download. The dialog and the download share
 * state: the downloader writes porciento and the ring's progress, the ring's completion listener
 * closes the dialog, and cancelling the dialog sets the downloader's cancel flag.
 */
package com.solrinex.app.helper.http;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Connectivity;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public abstract class Update {

    public static String local_apk_name = "fmapp.apk";
    public static RingProgressBar mRingProgressBar;
    /**
     * DownloadApkTask.onProgressUpdate writes this value, and onPostExecute pushes 100 through
     * that method so the check below passes.
     */
    public static int porciento = 0;
    public static boolean isCanceled = false;

    public static void init() {

        if(!Connectivity.isConnected()){
            Notify.error(Co.get(R.string.str_error_no_internet));
            return;
        }

        final Dialog dialog = new Dialog(App.activity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog cannot close it, but the back key still cancels it, and that
        // reaches the cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mRingProgressBar = (RingProgressBar) dialog.findViewById(R.id.progress_bar);
        mRingProgressBar.setRingColor(Theme.getThemeColorLight());
        mRingProgressBar.setRingProgressColor(Theme.getThemeColorTrue());
        mRingProgressBar.setTextColor(Theme.getThemeColorTrue());

        mRingProgressBar.setOnProgressListener(new RingProgressBar.OnProgressListener() {
            @Override
            public void progressToComplete() {
                // Requiring more than 99 ties the dismissal to the value the download task last
                // stored, which onPostExecute sets to 100.
                if(porciento > 99){
                    dialog.dismiss();
                }
            }
        });

        final DownloadAndInstallApk downloader = new DownloadAndInstallApk(mRingProgressBar);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.isCanceled = true;
            }
        });
        downloader.startDownload();

    }

}
