/*
 * Plain Activity with no layout that finishes from inside onCreate, so launching it shows nothing.
 */
package com.solrinex.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class KillActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finaliza la activity inmediatamente.
        finish();
    }
}
