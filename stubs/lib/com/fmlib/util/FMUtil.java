// Stand-in for com.fmlib.util.FMUtil (private fmlib, not served by any registry): QR code bitmaps
// through zxing. Only the member the app calls.
package com.fmlib.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public abstract class FMUtil {

    public static Bitmap qrCodeBitmap(String content, int width, int height) throws WriterException {
        return new BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, width, height);
    }
}
