/*
 * Shows the general settings and copies the pale-plays option into Sesion, where getJugadasPaleOp
 * reads it back as an int.
 */
package com.solrinex.app.fragment;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.solrinex.app.R;
import com.solrinex.app.helper.Sesion;

public class SettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Left empty; the preferences are added in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        Preference jugadas_pale = findPreference("config_jugadas_pale");
        jugadas_pale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is parsed as an int and stored back as text, so 02 becomes 2, and
                // non-numeric text throws. Returning true lets the preference keep the value.
                Sesion.set("config_jugadas_pale", String.valueOf(Integer.parseInt(newValue.toString())));
                return true;
            }
        });
    }

    public static int getJugadasPaleOp()
    {
        // Returns 0 when nothing is stored.
        return Integer.parseInt(Sesion.get("config_jugadas_pale", "0"));
    }
}
