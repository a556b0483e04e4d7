/*
 * Keeps the app's accent color in the session under "themecolor" and repaints page header labels
 * with a lightened version of it. showPallete opens a color grid, stores the picked color and
 * passes it to the caller's ChangeCallback. checkTheme reads the color back through getColor and
 * recolors the header of whichever page is active. getStyle separately maps the seller's theme
 * name to an Android style resource.
 */
package com.solrinex.app.helper;

import android.app.Activity;
import android.graphics.Color;

import com.fmlib.colorpicker.ColorItemShape;
import com.fmlib.colorpicker.ColorPickerDialog;
import com.fmlib.colorpicker.OnSelectColorListener;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.fragment.SorteosFragment;
import com.solrinex.app.fragment.TicketJugadasFragment;
import com.solrinex.app.fragment.TicketsFragment;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Utils;

public abstract class Theme{
    public static ColorPickerDialog colorPickerDialog;
    /**
     * The dialog is kept in a static field so the listener's cancel can reach it, and each call
     * replaces that reference with the new dialog.
     */
    public static void showPallete(final Activity activity, final ChangeCallback callback){
        colorPickerDialog = new ColorPickerDialog.Builder(activity)
                .setColors()
                .setColumns(5)
                .setColorItemShape(ColorItemShape.SQUARE)
                .setOnSelectColorListener(new OnSelectColorListener(){
                    @Override
                    public void onColorSelected(int color, int position){
                        // The color is stored before the callback runs, so a callback that calls
                        // getColor or checkTheme already sees the new value.
                        Sesion.set("themecolor",color);
                        String hex=Utils.intToHexColor(color);
                        Log.w("new Color:"+hex);
                        callback.onChange(color);
                    }

                    @Override
                    public void cancel(){
                        colorPickerDialog.dismissDialog();
                    }
                })
                .build();
        colorPickerDialog.show();
    }

    /**
     * At most one main page is recolored per call, checked in the order vender, tickets, sorteos.
     * The holder activity's ticket list is checked on its own, so it and a main page can both be
     * updated in one call.
     */
    public static void checkTheme(){
        if(App.isActivePage("vender")){
            VentaFragment.layout_2.findViewById(R.id.activity_vender_label_top).setBackgroundColor(getThemeColorLight());
            VentaFragment.layout_2.findViewById(R.id.activity_vender_label_bottom).setBackgroundColor(getThemeColorLight());
        }else if(App.isActivePage("tickets")){
            TicketsFragment.getLayout().findViewById(R.id.activity_tickets_label).setBackgroundColor(getThemeColorLight());
        }else if(App.isActivePage("sorteos")){
            SorteosFragment.getLayout().findViewById(R.id.activity_sorteos_label).setBackgroundColor(getThemeColorLight());
        }
        if(HolderActivity.isOpen() && HolderActivity.isActivePage("ticketjugadas")){
            TicketJugadasFragment.layout_2.findViewById(R.id.activity_ticketjugadas_label).setBackgroundColor(getThemeColorLight());
        }
    }
    public static interface ChangeCallback{
        public void onChange(int color);
    }

    /**
     * The Theme<Color> style named by the seller's theme, e.g. "themeDefault" gives ThemeDefault.
     */
    public static int getStyle(){
        String name=Vendedor.getTheme();
        // The first letter is upper-cased to form the style name, so the theme name must be
        // non-empty for charAt(0).
        int id=App.context().getResources().getIdentifier(Character.toUpperCase(name.charAt(0))+name.substring(1),"style",App.context().getPackageName());
        // getIdentifier returns 0 when no style has that name, so unknown names fall back to
        // ThemeDefault.
        return id!=0?id:R.style.ThemeDefault;
    }

    public static int getThemeColorTrue(){
        return getColor();
    }
    public static int getThemeColorLight(){
        // Both derived colors start from the same stored color and differ only in the factor given
        // to Utils.lighter: .75 for header labels and .03 for the toolbar.
        return Utils.lighter(getThemeColorTrue(),.75f);
    }
    public static int getToolBarColor(){
        return Utils.lighter(getThemeColorTrue(),.03f);
    }
    public static boolean hasColor(){
        return Sesion.has("themecolor");
    }
    public static int getColor(){
        if(hasColor()){
            return Sesion.getInt("themecolor");
        }else{
            // Without a stored pick, this fixed default is parsed again on every call.
            return Color.parseColor("#2F4FE3");
        }
    }
}
