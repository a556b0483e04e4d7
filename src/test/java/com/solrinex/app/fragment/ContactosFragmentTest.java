/*
 * Drives the contacts page end to end under Robolectric. It logs in and opens the page from the
 * drawer into a HolderActivity. It then adds, renames, syncs and deletes contacts, checking both
 * the local Contactos store and seller 101's contact map on the test server after each step. The
 * helpers name and row act on whatever dialog Robolectric saw last, so each must run right after
 * the tap that opens that dialog. holderController is shared with stop so the activity is torn
 * down exactly once, even when the test ends it itself.
 */
package com.solrinex.app.fragment;

import static com.solrinex.app.host.StartSalesApp.idle;
import static com.solrinex.app.host.StartSalesApp.idleUntil;
import static com.solrinex.app.host.StartSalesApp.loggedIn;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.activity.HolderActivity;
import com.solrinex.app.host.StartSalesApp;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.model.Contacto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The contacts screen (drawer Contactos): add, edit, delete and sync with the sales server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactosFragmentTest {

    /**
     * Set while the page is open, and cleared by the test when it destroys the activity itself, so
     * stop does not destroy it a second time.
     */
    org.robolectric.android.controller.ActivityController<HolderActivity> holderController;

    @After
    public void stop() {
        if (holderController != null) holderController.pause().stop().destroy(); // HolderActivity.open is process-wide
        StartSalesApp.stopAll();
    }

    void name(String name) {
        // Used for both the add and the edit dialog, which share the nombre field; confirming
        // starts the server call that the caller then waits for.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nombre)).setText(name);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Taps row 0 and picks Editar (0) or Eliminar (1). */
    void row(RecyclerView list, int choice) {
        // Needs a prior measure and layout of the list; before that the RecyclerView has no holder
        // for position 0 and this line throws.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The choice is an adapter position in the row's option dialog, so 0 and 1 follow the
        // order of that dialog's items.
        d.getRecyclerView().findViewHolderForAdapterPosition(choice).itemView.performClick();
        idle();
    }

    @Test
    public void contactsAreAddedEditedDeletedAndSynced() throws Exception {
        Main main = loggedIn();
        main.nav_view.getMenu().performIdentifierAction(R.id.menu_contactos, 0);
        idle();
        // The drawer item starts HolderActivity by intent instead of swapping a fragment into
        // Main, so the started intent is taken from Main's shadow and built into a running
        // activity.
        holderController = Robolectric.buildActivity(HolderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        HolderActivity holder = holderController.get();
        ContactosFragment page = (ContactosFragment) holder.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.icon_add));
        name("Pedro");
        // Adding is asynchronous: this idles until the server's map holds the name, because
        // checking right after the tap would see no contact yet.
        idleUntil(() -> server.seller("101").contacts.containsValue("Pedro"));
        // Forces a layout pass at 1000x1000 so the new row gets a view holder that row can tap.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000);

        row(list, 0);
        name("Pedro Luis");
        idleUntil(() -> server.seller("101").contacts.containsValue("Pedro Luis"));
        assertEquals("Pedro Luis", Contactos.get(0).getName());

        // This contact exists only on the server, so the sync must bring it in, giving 2 local
        // contacts, with Maria at position 0 as the assertion below expects.
        server.seller("101").contacts.put("123456789012345678", "Maria");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.icon_sync));
        idleUntil(() -> Contactos.count() == 2);
        list.measure(0, 0); list.layout(0, 0, 1000, 1000);
        assertEquals("Maria", Contactos.get(0).getName());

        // Choice 1 is Eliminar on row 0, which after the sync is Maria; the FMAlert that follows
        // asks for confirmation before anything is deleted.
        row(list, 1);
        ((FMAlert) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !server.seller("101").contacts.containsValue("Maria"));
        // Only Maria is removed: one local contact remains and the server still holds Pedro Luis.
        assertEquals(1, Contactos.count());
        assertTrue(server.seller("101").contacts.containsValue("Pedro Luis"));

        // the page is left right after a sync answers: its delayed refresh finds no page, and nothing crashes
        server.seller("101").contacts.put("123456789012345679", "Ana");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.icon_sync));
        idleUntil(() -> Contactos.count() == 2);
        // The activity is destroyed here rather than in stop, and the field is nulled, so the
        // sync's pending refresh fires after the page is gone.
        holderController.pause().stop().destroy();
        holderController = null;
        // Advances the main looper two seconds so any delayed callback from the sync runs within
        // this test, against the destroyed page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
