/*
 * Starts a QR-code scan with ZXing's IntentIntegrator, using AnyOrientationCaptureActivity as the
 * capture screen. Before launching, each method writes its own request code into the shared static
 * Main.REQUEST_SCAN_CODE_USED: 10101 in scanBarPagar, 10102 in scanBarAnular and 10103 in
 * scanBarCopiar. That code is the only difference between the three methods.
 */
package com.solrinex.app.helper;

import android.content.ActivityNotFoundException;

import com.google.zxing.integration.android.IntentIntegrator;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.printer.AnyOrientationCaptureActivity;

public abstract class Scanner {

    public static void scanBarPagar(){
        try {
            // The code is set before initiateScan so it is already in place when the scan starts;
            // any later scan from another method overwrites it.
            Main.REQUEST_SCAN_CODE_USED = 10101;
            IntentIntegrator integrator = new IntentIntegrator(App.activity());
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            // Only QR codes are read. The orientation is unlocked so the capture screen follows
            // rotation, and a beep sounds on a read.
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(Co.get(R.string.scanner_code));
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
        } catch (ActivityNotFoundException anfe) {
            Notify.toastError(anfe.getMessage());
        }
    }

    public static void scanBarCopiar(){
        try {
            // Same setup as scanBarPagar, but with request code 10103.
            Main.REQUEST_SCAN_CODE_USED = 10103;
            IntentIntegrator integrator = new IntentIntegrator(App.activity());
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(Co.get(R.string.scanner_code));
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
        } catch (ActivityNotFoundException anfe) {
            Notify.toastError(anfe.getMessage());
        }
    }

    public static void scanBarAnular(){
        try {
            // Same setup as scanBarPagar, but with request code 10102.
            Main.REQUEST_SCAN_CODE_USED = 10102;
            IntentIntegrator integrator = new IntentIntegrator(App.activity());
            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt(Co.get(R.string.scanner_code));
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
        } catch (ActivityNotFoundException anfe) {
            Notify.toastError(anfe.getMessage());
        }
    }

}
