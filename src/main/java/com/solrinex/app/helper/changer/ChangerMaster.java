/*
 * Base for the login branding strategies, with a shared helper that renders the stored company
 * name as an image. createLoginDrawable reads the name from the session, and drawText lays it out
 * centered in white over a filled background in a bitmap.
 */
package com.solrinex.app.helper.changer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.util.Log;

public abstract class ChangerMaster{
    public abstract void loginLogo();
    public abstract boolean isCustom();
    public abstract String getComponent();

    public Drawable createLoginDrawable(){
        // Dots become spaces. An absent or empty name yields null, which leaves loginLogo setting
        // no background image.
        String nombre=Sesion.get("empresa_nombre","").replaceAll("\\."," ");
        if(nombre.isEmpty()){
            return null;
        }else{
            // The bitmap is 500 px wide, and color 0 fills its background fully transparent.
            Bitmap bmp=drawText(nombre,500,0);
            Drawable drawable=new BitmapDrawable(App.activity().getResources(),bmp);
            return drawable;
        }
    }
    public static Bitmap drawText(String text,int textWidth,int color){
        Typeface font=null;
        try{
            font=Typeface.createFromAsset(App.activity().getAssets(),"fonts/TypoQuik-Bold_Demo.otf");
        }catch(Exception e){
            Log.printStackTrace(e);
        }
        // A missing font is only logged, and setTypeface(null) then falls back to the default
        // typeface.
        if(font==null){
            Log.e("FONT ES NULL");
        }
        TextPaint textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(70);
        textPaint.setTypeface(font);
        // The layout wraps text at textWidth, so the bitmap height grows with the number of lines.
        StaticLayout mTextLayout=new StaticLayout(text,textPaint,textWidth,Layout.Alignment.ALIGN_CENTER,1.0f,0.0f,false);
        Bitmap b=Bitmap.createBitmap(textWidth,mTextLayout.getHeight(),Bitmap.Config.ARGB_4444);
        Canvas c=new Canvas(b);
        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        c.drawPaint(paint);
        c.save();
        c.translate(0,0);
        mTextLayout.draw(c);
        c.restore();
        return b;
    }
}
