/*
 * Shows the ticket settings. On each change it saves the value in Sesion and sends it to the
 * server as a CONFIG_APP request with a key and a value. It handles three preferences: combining
 * lotteries, detecting the origin lottery and detecting duplicates. The last two are enabled only
 * while combining is on, both when the screen opens, through canCombinar, and whenever the combine
 * switch changes.
 */
package com.solrinex.app.fragment;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.solrinex.app.R;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTicketFragment extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.settings_tickets);

        Preference combinar_loterias = findPreference("config_ticket_combinar");
        combinar_loterias.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Boolean.parseBoolean gives true only for the text true, ignoring case. The flag
                // is stored as 1 or 0 and sent as an int.
                boolean combinar = Boolean.parseBoolean(newValue.toString());
                Sesion.set("config_ticket_combinar", combinar ? "1":"0");

                JSONObject data = new JSONObject();

                try
                {
                    data.put("action", "CONFIG_APP");
                    data.put("key", "ticket_combinar");
                    data.put("value", combinar ? 1:0);
                    // Sesion is written before the request is built, so the local flag changes
                    // even if building the JSON fails; a JSONException is only logged, and the
                    // listener still returns true.
                    Server.send(data);
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }

                // Uses the new value because the preference has not stored it yet while this
                // listener runs.
                findPreference("config_ticket_detectar_origen").setEnabled(combinar);
                findPreference("config_ticket_detectar_duplicados").setEnabled(combinar);

                return true;
            }
        });

        Preference detectar_loterias_origen = findPreference("config_ticket_detectar_origen");
        detectar_loterias_origen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Same conversion as the combine switch: true becomes 1 and anything else becomes
                // 0, both stored and sent.
                boolean checked = Boolean.parseBoolean(newValue.toString());
                Sesion.set("config_ticket_detectar_origen", checked ? "1":"0");

                JSONObject data = new JSONObject();

                try
                {
                    data.put("action", "CONFIG_APP");
                    data.put("key", "ticket_detectar_origen");
                    data.put("value", checked ? 1:0);
                    Server.send(data);
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }

                return true;
            }
        });

        Preference detectar_duplicados = findPreference("config_ticket_detectar_duplicados");
        detectar_duplicados.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The value must be numeric text; anything else throws NumberFormatException
                // before anything is saved or sent.
                int duplicados_op = Integer.parseInt(newValue.toString());
                Sesion.set("config_ticket_detectar_duplicados", String.valueOf(duplicados_op));

                JSONObject data = new JSONObject();

                try
                {
                    data.put("action", "CONFIG_APP");
                    data.put("key", "ticket_detectar_duplicados");
                    data.put("value", duplicados_op);
                    Server.send(data);
                }
                catch (JSONException e)
                {
                    Log.printStackTrace(e);
                }

                return true;
            }
        });

        // The starting state comes from Sesion, not from the stored value of the combine
        // preference itself.
        detectar_loterias_origen.setEnabled(canCombinar());
        detectar_duplicados.setEnabled(canCombinar());
    }

    public static boolean canCombinar()
    {
        // With nothing stored, the default 1 counts as combining on, so the two dependent options
        // start enabled.
        return (Integer.parseInt(Sesion.get("config_ticket_combinar", "1")) == 1);
    }
}
