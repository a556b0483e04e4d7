package com.solrinex.app.helper.printer;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The zxing scanner screen, free to follow the device orientation (see its manifest entry).
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
