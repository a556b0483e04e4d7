/*
 * Splash screen that prepares global state and then hands off to login. onCreate registers this
 * activity and the application context with App, runs App.init and DB.init, and colours the bars
 * and background from Theme. After a two-second delay it calls Go.login. Pressing back simply
 * finishes the splash.
 */
package com.solrinex.app.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Config;
import com.solrinex.app.helper.DB;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.util.Tools;

public class IntroActivity extends AppCompatActivity
{
    public OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.intro_layout);
        
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        
        // Activity, context and page are all set before App.init and DB.init run, so those calls
        // see this screen as current.
        App.setCurrentActivity(this);
        App.setContext(getApplicationContext());
        App.setCurrentPage("intro");
        App.init();
        
        DB.init();
        
        Tools.setSystemBarColor(this, Theme.getColor());
        // App.activity() was just set to this activity, so the lookup finds the view in this
        // layout.
        App.activity().findViewById(R.id.intro_layout)
        .setBackgroundColor(Theme.getThemeColorTrue());
        
        // A Handler built without a looper binds to the current thread's looper, here the main
        // thread, so Go.login runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Go.login();
            }
        }, 2000);
        
        // Logging is switched on only after the login hand-off has been scheduled.
        Config.LOG = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
