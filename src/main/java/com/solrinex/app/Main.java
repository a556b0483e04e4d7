/*
 * Main screen of the sales app: onCreate stores this activity in the shared App state, applies the
 * theme and toolbar, then takes one of two paths depending on the seller type. Recarga sellers get
 * no drawer and land on the recargas page. Every other seller gets a navigation drawer whose menu
 * is rebuilt in place by setMenuIcons, switching between main navigation and account options
 * through is_account_mode, and then lands on the sale page. Login data from LoginActivity feeds
 * Empresa, Vendedor and Loterias before the menu visibility checks read them. A single
 * BroadcastReceiver handles both system Bluetooth events and the local "close_app" action, and is
 * unregistered from both sources in onDestroy.
 */
package com.solrinex.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solrinex.app.activity.IconPickerActivity;
import com.solrinex.app.activity.LoginActivity;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.AppLifecycleObserver;
import com.solrinex.app.helper.Avatar;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Modal;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.http.Update;
import com.solrinex.app.helper.printer.BluetoothActivity;
import com.solrinex.app.helper.printer.Printer;
import com.solrinex.app.helper.tickets.TicketAnular;
import com.solrinex.app.helper.tickets.TicketCombinar;
import com.solrinex.app.helper.tickets.TicketCopiar;
import com.solrinex.app.helper.tickets.TicketPagar;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.helper.venta.VentaTicket;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Path;
import com.solrinex.app.util.Tools;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikhaellopez.circularimageview.CircularImageView;

import org.json.JSONObject;

public class Main extends AppCompatActivity {

    public Toolbar toolbar;
    public ActionBar actionBar;
    public DrawerLayout drawer;
    /**
     * True while the drawer shows account options instead of main navigation; setMenuIcons,
     * updateCounter, onItemNavigationClicked and onBackPressed all branch on it.
     */
    public boolean is_account_mode = false;
    public static Menu menu;
    /**
     * Header button last tapped to enter account mode, kept so its arrow can be flipped back when
     * the drawer closes or back is pressed.
     */
    public View nav_row_view;
    /**
     * When true at creation, onCreate skips re-applying login data; onCreate clears it at the end,
     * so only one creation is affected.
     */
    public static boolean changed_theme = false;
    public static String TRANSACTION_DATA = "transaction_data";
    /**
     * Chooses which ticket action a scanned code goes to in onActivityResult; it must be set
     * before the scanner starts, and any value other than the three handled codes drops the scan.
     */
    public static int REQUEST_SCAN_CODE_USED = 0;
    public NavigationView nav_view;
    /**
     * Set only by initNavigationMenu, so it stays null for recarga sellers; the profile setters
     * check it for that reason.
     */
    public static View navigation_header;
    public LocalBroadcastManager mLocalBroadcastManager;
    public static FragmentManager fragmentManager;
    /** One for the process, so a Main created again does not report twice. */
    public static final AppLifecycleObserver lifecycleObserver = new AppLifecycleObserver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A VM policy builder with no detect or penalty options is installed, replacing whatever
        // VM policy was active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The shared App references are set first because Path.init, Theme and the later helpers
        // reach the activity and context through App.
        App.setMain(this);
        App.setCurrentActivity(this);
        App.setContext(getApplicationContext());
        App.setCurrentPage("none");

        Path.init(this);
        // The theme style has to be applied before setContentView so the inflated views pick it
        // up.
        getTheme().applyStyle(Theme.getStyle(), true);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();

        // The toolbar comes first because the drawer toggle built in initNavigationMenu needs it.
        initToolbar();
        initLocalBroadcast();
        // Recarga sellers skip the drawer and profile header entirely and open the recargas page.
        if (Vendedor.isTipoRecarga() ) {
            initPrinterListener();
            initLocalBroadcast();
            if (!changed_theme) {
                checkLoginDataRes();
            }
            Go.recargas();
        } else {
            // The drawer is built before checkLoginDataRes so that method finds nav_view set and
            // rebuilds the menu after the seller and company data are loaded.
            initNavigationMenu();
            if (!changed_theme) {
                checkLoginDataRes();
            }
            initAvatarListener();
            initPrinterListener();
            // The header is filled after login data has been applied, since these setters read
            // Vendedor and Empresa.
            setProfileFoto();
            setProfileEmpresa();
            setProfileNombre();
            setProfileBg();
            Go.venta();
        }

        changed_theme = false;
        // Logged in and connected: the server is told when the app goes to the background and
        // comes back (APP_AWAY / APP_ONLINE, and APP_ONLINE now).
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Does nothing when LoginActivity has no response data; otherwise it checks for updates and
     * initialises company, seller and lottery data from the same JSON.
     */
    public final void checkLoginDataRes() {
        JSONObject data_res = LoginActivity.getDataRes();
        if (data_res != null) {

            App.checkUpdate();

            // Empresa and Vendedor must be initialised before setMenuIcons runs, because the menu
            // hides recargas and combinar based on their flags.
            Empresa.init(data_res);
            Vendedor.init(data_res);
            Loterias.init(data_res);

            // Recarga sellers have no drawer (initNavigationMenu is not run for them).
            if (nav_view != null) setMenuIcons();
        }
    }

    public final void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Theme.getToolBarColor());
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Without a drawer there is nothing for the home button to open, so recarga sellers get no
        // up or home button.
        if (Vendedor.isTipoRecarga()) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Tools.setSystemBarColor(this, Theme.getColor());
    }

    /**
     * The activity receiver also listens for the local "close_app" action, which makes it call
     * App.exitApp.
     */
    public final void initLocalBroadcast() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("close_app");
        mLocalBroadcastManager.registerReceiver(bluetoohReceiver, mIntentFilter);
    }

    public final void initAvatarListener() {
    }

    /**
     * Wires the drawer toggle to the toolbar, forwards item taps, fills the menu, and makes the
     * header account button switch between the two menu modes.
     */
    public final void initNavigationMenu() {
        nav_view = findViewById(R.id.nav_view);
        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // The counter badges are refreshed each time the drawer opens.
                updateCounter();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer in account mode flips the arrow back and restores the main
                // menu, so the drawer reopens on navigation.
                if (is_account_mode) {
                    is_account_mode = Tools.toggleArrow(nav_row_view);
                    setMenuIcons();
                }
                super.onDrawerClosed(drawerView);
            }
        };

        drawer.setDrawerListener(mDrawerToggle);
        // syncState matches the toolbar icon to the current drawer state.
        mDrawerToggle.syncState();

        // on item navigation selected
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                onItemNavigationClicked(menuItem);
                // Returning true marks the tapped item as handled.
                return true;
            }
        });

        setMenuIcons();

        // open settings
        navigation_header = nav_view.getHeaderView(0);
        navigation_header.findViewById(R.id.bt_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nav_row_view = v;
                // Tools.toggleArrow takes the tapped header view, and the boolean it returns
                // becomes the new mode before the menu is rebuilt.
                is_account_mode = Tools.toggleArrow(v);
                setMenuIcons();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // Request code 1 is the Bluetooth device picker; the chosen address from
            // BluetoothActivity is registered as the printer only when the picker returned
            // RESULT_OK.
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String mDeviceAddress = extras
                            .getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
                    App.registerPrinter(mDeviceAddress);
                }
                break;
            // ZXing scanner result; null contents means the scan was cancelled, which shows an
            // error toast and runs no ticket action.
            case IntentIntegrator.REQUEST_CODE:
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                String data_code = result.getContents();
                if (data_code == null) {
                    Notify.toastError(Co.get(R.string.scanner_canceled));
                    break;
                }
                // 10102: anular, 10101: pagar, 10103: copiar
                if (REQUEST_SCAN_CODE_USED == 10102) {
                    VentaTicket.anularSendRequest(data_code);
                } else if (REQUEST_SCAN_CODE_USED == 10101) {
                    VentaTicket.pagarSendRequest(data_code);
                } else if (REQUEST_SCAN_CODE_USED == 10103) {
                    TicketCopiar.copiarPreguntar(data_code);
                }
                break;
        }
        // super is still called at the end so fragments receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In main mode the drawer is closed and the item id is matched against the inflated menu ids.
     * In account mode the drawer stays open and the ids are string resource ids, because
     * setMenuIcons uses those as item ids when it adds the account entries.
     */
    public final void onItemNavigationClicked(MenuItem item) {
        if (!is_account_mode) {
            drawer.closeDrawers();
            if (item.getItemId() == R.id.menu_vender) {
                Go.venta();
            } else if (item.getItemId() == R.id.menu_copiar) {
                TicketCopiar.preguntar();
            } else if (item.getItemId() == R.id.menu_anular) {
                TicketAnular.preguntar();
            } else if (item.getItemId() == R.id.menu_pagar) {
                TicketPagar.preguntar();
            } else if (item.getItemId() == R.id.menu_combinar) {
                TicketCombinar.init();
            } else if (item.getItemId() == R.id.menu_recargas) {
                Go.recargas();
            } else if (item.getItemId() == R.id.menu_tickets) {
                Go.tickets();
            } else if (item.getItemId() == R.id.menu_sorteos) {
                Go.sorteos();
            } else if (item.getItemId() == R.id.menu_reportes) {
                Go.reportes();
            } else if (item.getItemId() == R.id.menu_balance) {
                Go.balance();
            } else if (item.getItemId() == R.id.menu_cuadre) {
                Go.cuadre();
            } else if (item.getItemId() == R.id.menu_contactos) {
                Go.contactos();
            } else if (item.getItemId() == R.id.menu_notificaciones) {
                Modal.notificar();
            } else if (item.getItemId() == R.id.menu_exit) {
                Modal.confirmExit();
            } else if (item.getItemId() == R.id.menu_info) {
                Modal.about();
            }
        } else {
            if (item.getItemId() == R.string.config_menu_pic) {
                Avatar.initFotoPicker();
            } else if (item.getItemId() == R.string.config_menu_bg) {
                Avatar.initBGPicker();
            } else if (item.getItemId() == R.string.config_menu_theme) {
                // The palette callback passes the chosen colour to updateThemeColor.
                Theme.showPallete(this, newColor -> updateThemeColor(newColor));
            } else if (item.getItemId() == R.string.config_menu_cambio_appicon) {
                IconPickerActivity.open();
            } else if (item.getItemId() == R.string.config_menu_printer) {
                Printer.vincular();
            } else if (item.getItemId() == R.string.config_menu_update) {
                Update.init();
            } else if (item.getItemId() == R.string.config_menu_cambio_clave) {
                Modal.cambioClave();
            } else if (item.getItemId() == R.string.str_contactos) {
                Go.contactos();
            }
        }
    }

    /**
     * Logs and then ends the app through App.exitApp.
     */
    public final void updateThemeColor(int newColor) {
        Log.w("updateThemeColor()");
        App.exitApp();
    }

    /**
     * Rebuilds the drawer menu: account options in account mode, main navigation otherwise
     */
    public final void setMenuIcons() {
        // The menu is cleared and refilled each time: account mode adds printer, update and
        // password entries in group 1 and background and theme entries in group 2, while main mode
        // inflates the navigation resource and sets icons on the found items.
        Menu menu_navigation = nav_view.getMenu();
        menu_navigation.clear();
        if (is_account_mode) {
            menu_navigation.add(1, R.string.config_menu_printer, 100, Co.get(R.string.config_menu_printer))
                    .setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_print));
            menu_navigation.add(1, R.string.config_menu_update, 100, Co.get(R.string.config_menu_update))
                    .setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_get_app));
            menu_navigation.add(1, R.string.config_menu_cambio_clave, 100, Co.get(R.string.config_menu_cambio_clave))
                    .setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_vpn_key));

            menu_navigation.add(2, R.string.config_menu_bg, 100, Co.get(R.string.config_menu_bg))
                    .setIcon(new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_photo));
            menu_navigation.add(2, R.string.config_menu_theme, 100, Co.get(R.string.config_menu_theme))
                    .setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_color_lens));
        } else {

            nav_view.inflateMenu(R.menu.menu_navigation_drawer);

            // menu principal
            menu_navigation.findItem(R.id.menu_vender).setIcon(new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_dollar).colorRes(R.color.dark_gray));
            menu_navigation.findItem(R.id.menu_copiar).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_anular).setIcon(new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_page_delete).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_pagar).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_money_bill).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_combinar).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_random).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_recargas).setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_credit_card).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_tickets).setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_receipt));

            // submenu reportes
            menu_navigation.findItem(R.id.menu_sorteos).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_star).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_reportes).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_calendar_check2).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_cuadre).setIcon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_calendar_alt).colorRes(R.color.white));

            // submenu suport
            menu_navigation.findItem(R.id.menu_notificaciones).setIcon(new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_megaphone).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_contactos).setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_perm_contact_calendar).colorRes(R.color.white));

            // logout and info icon
            menu_navigation.findItem(R.id.menu_exit).setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_exit_to_app).colorRes(R.color.white));
            menu_navigation.findItem(R.id.menu_info).setIcon(new IconicsDrawable(App.activity(), GoogleMaterial.Icon.gmd_info).colorRes(R.color.white));

            // Visibility depends on Vendedor and Empresa state, so these checks are only correct
            // after checkLoginDataRes has initialised them.
            if (!Vendedor.hasRecarga()) {
                menu_navigation.findItem(R.id.menu_recargas).setVisible(false);
            }

            if (!Empresa.canMeclar()) {
                menu_navigation.findItem(R.id.menu_combinar).setVisible(false);
            }

            // The badges are refreshed after inflation because the inflated menu brings new action
            // views.
            updateCounter();
        }
    }

    /**
     * Re-applies only the recargas visibility without rebuilding the menu; it relies on the main
     * menu being shown, because in account mode findItem returns null for menu_recargas.
     */
    public void resetOptionRecarga() {
        Menu menu_navigation = nav_view.getMenu();
        if (!Vendedor.hasRecarga()) {
            menu_navigation.findItem(R.id.menu_recargas).setVisible(false);
        } else {
            menu_navigation.findItem(R.id.menu_recargas).setVisible(true);
        }
    }

    /**
     * Returns early in account mode because the badge items exist only in the main menu. Each
     * item's action view must contain a TextView with id text. The vender badge is emptied, and
     * the pagar and tickets badges are given text and colour but set to GONE.
     */
    public final void updateCounter() {
        if (is_account_mode) return;
        Menu m = nav_view.getMenu();
        TextView badgeVender;
        badgeVender = (TextView) m.findItem(R.id.menu_vender).getActionView().findViewById(R.id.text);
        badgeVender.setText("");

        TextView badgePrioInbx = (TextView) m.findItem(R.id.menu_pagar).getActionView().findViewById(R.id.text);
        badgePrioInbx.setText("3 pendientes");
        badgePrioInbx.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        badgePrioInbx.setVisibility(View.GONE);

        TextView badgeSocial = (TextView) m.findItem(R.id.menu_tickets).getActionView().findViewById(R.id.text);
        badgeSocial.setText("51 ganadores");
        badgeSocial.setBackgroundColor(getResources().getColor(R.color.green_500));
        badgeSocial.setVisibility(View.GONE);
    }
    /**
     * The profile setters are no-ops while navigation_header is null, as it is for recarga
     * sellers.
     */
    public void setProfileFoto() {
        if (navigation_header != null) {
            CircularImageView avatar = navigation_header.findViewById(R.id.avatar);
            avatar.setImageBitmap(Vendedor.getImageProfile());
        }
    }

    public void setProfileNombre() {
        if (navigation_header != null) {
            TextView nombre = navigation_header.findViewById(R.id.nombre);
            nombre.setText(Vendedor.getNombre());
        }

    }

    public void setProfileEmpresa() {
        if (navigation_header != null) {
            TextView nombre = navigation_header.findViewById(R.id.empresa);
            nombre.setText(Empresa.getNombre());
        }
    }

    /**
     * Unlike the other setters this one has no null check, so it may only run after
     * initNavigationMenu has set navigation_header.
     */
    public void setProfileBg() {
        ImageView background = navigation_header.findViewById(R.id.background);
        background.setImageResource(Vendedor.getProfileBgId());
    }

    /**
     * Registers for system Bluetooth state, discovery, device-found and bond events on the
     * activity context, then lets Printer initialise. onCreate does this in both seller branches,
     * so onDestroy can always unregister it.
     */
    public final void initPrinterListener() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        registerReceiver(bluetoohReceiver, filter);
        Printer.init();
    }

    /**
     * One receiver serves two sources: system Bluetooth broadcasts registered in
     * initPrinterListener and the local "close_app" broadcast registered in initLocalBroadcast.
     */
    public final BroadcastReceiver bluetoohReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to ERROR when missing. Only the final STATE_ON and
                // STATE_OFF values reach Printer, and transitional states such as turning on are
                // ignored.
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Printer.bluetoothEnabled();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Printer.bluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            } else if (intent.getAction().equals("close_app")) {
                App.exitApp();
            }

        }
    };

    /**
     * super is never called, so back never finishes this activity from here. Recarga sellers get
     * no response. An open drawer first leaves account mode and only then closes, and the tickets,
     * sorteos and cuadre pages return to the sale page.
     */
    @Override
    public void onBackPressed() {
        Log.d("Main.onBackPressed()");

        if (Vendedor.isTipoRecarga()) return;

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            if (is_account_mode) {
                is_account_mode = Tools.toggleArrow(nav_row_view);
                setMenuIcons();
            } else {
                drawer.closeDrawers();
            }
        } else if (App.isActivePage("tickets")) {
            Go.venta();
        } else if (App.isActivePage("sorteos")) {
            Go.venta();
        } else if (App.isActivePage("cuadre")) {
            Go.venta();
        }

    }

    @Override
    public void onResume() {
        Log.w("Main.onResume()");
        super.onResume();
        // Other activities may have replaced App's current activity while this one was hidden, so
        // it is set again on each resume.
        App.setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        Log.w("Main.onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both registrations made in onCreate are removed: the activity-context one from
        // initPrinterListener and the local one from initLocalBroadcast.
        unregisterReceiver(bluetoohReceiver);
        mLocalBroadcastManager.unregisterReceiver(bluetoohReceiver);
        super.onDestroy();
    }


}
