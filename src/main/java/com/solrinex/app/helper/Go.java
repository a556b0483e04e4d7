/*
 * Static navigation helpers that all act through App.activity(). Tab screens are swapped into
 * R.id.fragment_container with commitAllowingStateLoss, which does not throw after the activity
 * has saved its state, but the change may be lost if the activity is restored. Other screens are
 * opened with Intents. HolderActivity receives a String array under Main.TRANSACTION_DATA whose
 * first element names the screen to show.
 */
package com.solrinex.app.helper;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.fragment.BalanceFragment;
import com.solrinex.app.fragment.CuadreFragment;
import com.solrinex.app.fragment.RecargasFragment;
import com.solrinex.app.fragment.ReportesFragment;
import com.solrinex.app.fragment.SorteosFragment;
import com.solrinex.app.fragment.TicketsFragment;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.venta.Jugadas;

abstract public class Go
{
    /**
     * Starts Main without finishing the current activity, so the current activity stays on the
     * back stack.
     */
    public static void goMain()
    {
        Intent intent = new Intent(App.activity(), Main.class);
        App.activity().startActivity(intent);
    }

    public static void venta()
    {
        // Depends on the page name set through App.setCurrentPage. When it is already "vender",
        // the plays are reset and the existing VentaFragment is reloaded instead of a new instance
        // being created.
        if ("vender".equals(App.getCurrentPage()))
        {
            Jugadas.reset();
            VentaFragment.reload();
        }
        else
        {
            FragmentManager fm = App.activity().getSupportFragmentManager();
            Fragment menuFragment = new VentaFragment();
            fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
        }
    }

    public static void recargas()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new RecargasFragment();
        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    public static void tickets()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new TicketsFragment();
        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    public static void sorteos()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new SorteosFragment();
        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    public static void balance()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new BalanceFragment();
        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    public static void cuadre()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new CuadreFragment();

        fm.beginTransaction();

        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    public static void reportes()
    {
        FragmentManager fm = App.activity().getSupportFragmentManager();
        Fragment menuFragment = new ReportesFragment();
        fm.beginTransaction().replace(R.id.fragment_container, menuFragment).commitAllowingStateLoss();
    }

    /**
     * The current activity is finished after LoginActivity starts, so Back does not return to it.
     */
    public static void login()
    {
        Intent intent = new Intent(App.activity(), LoginActivity.class);
        App.activity().startActivity(intent);
        App.activity().finish();
    }

    public static void openTicket(
        String ticket_id,
        String ticket_number
    ) {
        // Element order matters to the receiver: the tag "notify" first, then the ticket id, then
        // the ticket number.
        String[] arr = new String[]{
            "notify", ticket_id, ticket_number
        };
        Bundle bundle = new Bundle();
        bundle.putStringArray(Main.TRANSACTION_DATA, arr);
        Intent intent = new Intent(App.activity(), HolderActivity.class);
        intent.putExtras(bundle);
        App.activity().startActivity(intent);
    }

    public static void contactos()
    {
        // A one-element array: only the screen tag, with no further data.
        String[] arr = new String[]{
            "contactos"
        };
        Bundle bundle = new Bundle();
        bundle.putStringArray(Main.TRANSACTION_DATA, arr);
        Intent intent = new Intent(App.activity(), HolderActivity.class);
        intent.putExtras(bundle);
        App.activity().startActivity(intent);
    }
}
