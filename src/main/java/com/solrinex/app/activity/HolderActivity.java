/*
 * Hosts a single fragment picked by a code in the launching intent's string array, and tracks
 * whether it is showing in static fields that other code can query. onCreate applies the theme,
 * registers itself with App and sets up the toolbar. It then maps data[0] to a fragment and title
 * and hands the whole array to openFragment, which attaches it as the fragment's arguments and
 * swaps the fragment into the container. The static page and open values are reset in onDestroy,
 * so isActivePage and isOpen report false once the screen is gone.
 */
package com.solrinex.app.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.fragment.ContactosFragment;
import com.solrinex.app.fragment.EmptyFragment;
import com.solrinex.app.fragment.SettingsFragment;
import com.solrinex.app.fragment.SettingsTicketFragment;
import com.solrinex.app.fragment.TicketJugadasFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.util.Tools;

public class HolderActivity extends AppCompatActivity
{
    /**
     * Most recently created instance, used by close(); onDestroy does not clear it.
     */
    public static Activity activity;
    public ActionBar actionBar;
    public Toolbar toolbar;

    /**
     * Only the settings, notify and contactos codes set this; config_ticket and unknown codes
     * leave the previous value, which is null after an onDestroy.
     */
    public static String page;
    public static boolean open;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The style is applied before setContentView so the inflated layout resolves its theme
        // attributes against it.
        this.getTheme().applyStyle(Theme.getStyle(), true);
        setContentView(R.layout.activity_holder);

        App.setCurrentActivity(this);

        activity = this;
        open = true;

        this.initToolbar();

        // The extras must exist and the array must hold the code at index 0; the notify code also
        // reads index 2 as the title, so its array needs at least three entries.
        String[] data = getIntent().getExtras().getStringArray(Main.TRANSACTION_DATA);
        String fragment_code = data[0];
        // An unrecognised code keeps this EmptyFragment with an empty title.
        Fragment fragment = new EmptyFragment();
        String title = "";

        if (fragment_code.equals("config_ticket"))
        {
            fragment = new SettingsTicketFragment();
            title = Co.get(R.string.str_config);

        } else if (fragment_code.equals("settings"))
        {
            HolderActivity.page = "settings";
            fragment = new SettingsFragment();
            title = Co.get(R.string.str_config);

        } else if (fragment_code.equals("notify"))
        {
            HolderActivity.page = "ticketjugadas";
            fragment = new TicketJugadasFragment();
            title = data[2];

        } else if (fragment_code.equals("contactos"))
        {
            HolderActivity.page = "contactos";
            fragment = new ContactosFragment();
            title = Co.get(R.string.str_contactos);
        }

        openFragment(fragment, title, data);
    }

    public void openFragment(Fragment fragment, String title, String[] data)
    {
        Bundle bundle = new Bundle();
        // The fragment receives the same array under the same key, so it can read the extra
        // entries itself.
        bundle.putStringArray(Main.TRANSACTION_DATA, data);

        fragment.setArguments(bundle);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
                        fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();

        setTitle(title);
    }

    public final void initToolbar()
    {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(Theme.getToolBarColor());

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Tools.setSystemBarColor(this, Theme.getColor());
    }

    public static boolean isActivePage(String p)
    {
        // Compares in this direction so a null page gives false; a null argument throws.
        return p.equals(HolderActivity.page);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy()
    {
        HolderActivity.page = null;
        HolderActivity.open = false;
        
        super.onDestroy();
    }

    public static boolean isOpen()
    {
        return HolderActivity.open;
    }

    public static void close()
    {
        if (HolderActivity.activity == null)  return;
        HolderActivity.activity.finish();
    }
}
