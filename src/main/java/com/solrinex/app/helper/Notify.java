/*
 * Shows user feedback: custom toasts, FMAlert pop-ups, a connection-error dialog and a loading
 * spinner. The toast and alert methods wrap their work in App.activity().runOnUiThread, and the
 * alerts are also posted to the main looper with a 100 ms delay, so they can be called from worker
 * threads. showConnectionError and loadingStart create dialogs directly, so they must be called on
 * the UI thread. The connection dialog and the spinner are kept in static fields so a later call
 * can close them. loadingStart puts the same spinner in both loading and progress, so loadingStop
 * and loadingStop2 act on one dialog.
 */
package com.solrinex.app.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.fmlib.alert.FMAlert;
import com.solrinex.app.R;

public abstract class Notify {

    /**
     * Shows a long toast with white text on a teal card from the toast_custom layout. toastError
     * is the same except for its orange card color.
     */
    public static void toastSuccess(final String message){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = App.activity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) App.activity().findViewById(R.id.custom_toast_layout_id));

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setTextColor(Color.WHITE);
                text.setText(message);

                CardView lyt_card = (CardView) layout.findViewById(R.id.lyt_card);
                lyt_card.setCardBackgroundColor(App.context().getResources().getColor(R.color.teal_600));

                // The Toast is built with App.context(), while its layout comes from the
                // activity's inflater.
                Toast toast = new Toast(App.context());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    public static void toastError(final String message){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = App.activity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) App.activity().findViewById(R.id.custom_toast_layout_id));

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setTextColor(Color.WHITE);
                text.setText(message);

                CardView lyt_card = (CardView) layout.findViewById(R.id.lyt_card);
                lyt_card.setCardBackgroundColor(App.context().getResources().getColor(R.color.orange_900));

                Toast toast = new Toast(App.context());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Shows a title-only FMAlert with the default type. Unlike error and success, the text is
     * shown exactly as given, with no backslash-n translation.
     */
    public static void alert(final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay on the main looper makes the alert appear no sooner than that,
                // after work already queued on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity())
                            .setTitleText(msg)
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Shows a type 1 alert titled with the str_error string. The regex in replaceAll matches a
     * literal backslash followed by n and turns it into a real line break. For example, content
     * sent as Bad ticket\nTry again, with a literal backslash, shows on two lines.
     */
    public static void error(final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity(), 1)
                            .setTitleText(Co.get(R.string.str_error))
                            .setContentText(msg.replaceAll("\\\\n","\n"))
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Same as error(msg) but with a caller-given title.
     */
    public static void error(final String title, final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity(), 1)
                            .setTitleText(title)
                            .setContentText(msg.replaceAll("\\\\n","\n"))
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Shows a type 3 alert. The message is shown as given, so an escaped backslash-n stays as
     * literal text here.
     */
    public static void warning(final String title, final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity(), 3)
                            .setTitleText(title)
                            .setContentText(msg)
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Shows a type 2 alert that uses the message as its title, with the backslash-n translation
     * applied to that title.
     */
    public static void success(final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity(), 2)
                            .setTitleText(msg.replaceAll("\\\\n","\n"))
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Shows a type 2 alert with a separate title and content; only the content gets the
     * backslash-n translation.
     */
    public static void success(final String title, final String msg){
        App.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FMAlert(App.activity(), 2)
                            .setTitleText(title)
                            .setContentText(msg.replaceAll("\\\\n","\n"))
                            .show();
                    }
                },100);
            }
        });
    }

    /**
     * Holds the latest connection-error dialog. Each call replaces it, and the close button
     * dismisses whichever dialog this field holds at click time.
     */
    public static Dialog dialogCustom;
    public static void showConnectionError(String msg) {
        dialogCustom = new Dialog(App.activity());
        dialogCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCustom.setContentView(R.layout.dialog_connection_error);
        dialogCustom.setCancelable(true);

        // The window's attributes are copied, set to wrap content, and applied only after show,
        // once the window is on screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogCustom.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogCustom.show();
        dialogCustom.getWindow().setAttributes(lp);

        // A null msg keeps the text that comes with the dialog_connection_error layout.
        if(msg != null){
            TextView textView = (TextView) dialogCustom.findViewById(R.id.content);
            textView.setText(msg);
        }

        dialogCustom.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCustom.dismiss();
            }
        });
    }

    /**
     * Holds the spinner from the latest loadingStart. Each call replaces it, and loadingStop
     * closes only the one held here.
     */
    public static FMAlert loading;
    public static void loadingStart(String message){
        loadingStart(App.activity(), message);
    }

    /**
     * Shows a type 5 FMAlert whose progress bar is tinted with Theme.getThemeColorTrue(). It is
     * cancelable, so the user can close it before loadingStop runs.
     */
    public static void loadingStart(Context ctx, String message){
        loading = new FMAlert(ctx, 5);
        loading.getProgressHelper().setBarColor(Theme.getThemeColorTrue());
        loading.setTitleText(message);
        loading.setCancelable(true);
        loading.show();
        // The spinner is also stored as a plain Dialog so loadingStop2 reaches the same object.
        progress = loading;
    }

    /**
     * Does nothing if loadingStart never ran or the spinner is already closed.
     */
    public static void loadingStop(){
        if(loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public static Dialog progress;
    public static void loadingStop2(){
        // Null-safe: cancels the spinner loadingStart showed, if it still shows.
        if(progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }

}
