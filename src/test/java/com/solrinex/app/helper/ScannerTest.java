/*
 * Runs Pagar, Anular and Copiar through their QR-code choice (pick(1)), passing server ticket
 * barcodes to the scanner. One test sells two tickets and sets a result that makes only the first
 * a winner. It then pays that ticket, cancels a scan, voids the second ticket and copies the first
 * into the sale page.
 */
package com.solrinex.app.helper;

import static com.solrinex.app.host.SalesDesk.drawer;
import static com.solrinex.app.host.SalesDesk.pick;
import static com.solrinex.app.host.SalesDesk.scan;
import static com.solrinex.app.host.SalesDesk.sell;
import static com.solrinex.app.host.SalesDesk.waitFor;
import static com.solrinex.app.host.StartSalesApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrinex.app.Main;
import com.solrinex.app.R;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.host.SalesDesk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SalesServer.Ticket;

/** The "Código QR" choice of Pagar, Anular and Copiar: the ticket's printed QR code (its barcode) read by the scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @After
    public void stop() {
        SalesDesk.close();
    }

    @Test
    public void scanningATicketsCodePaysCancelsOrCopiesIt() throws Exception {
        Main main = SalesDesk.open();
        sell(main, "23", "NAC", "5");
        sell(main, "45", "LEI", "10");
        // tickets() is in sale order: the 23 NAC play first, the 45 LEI play second.
        Ticket won = server.tickets().get(0), pending = server.tickets().get(1);
        // Lottery "11" draws 23 first today, which makes won a winner; pending's lottery has no
        // result.
        server.setResult("11", server.today(), "23", "45", "67");

        drawer(main, R.id.menu_pagar);
        pick(1);
        scan(main, won.barcode);
        waitFor(main, main.getString(R.string.ticket_estatus_ganador));
        waitFor(main, "300.00");
        assertTrue(server.ticket(won.numero).paid);

        drawer(main, R.id.menu_anular);
        pick(1);
        // A null scan is the scanner being backed out of: the app shows scanner_canceled and voids
        // nothing, so the test opens Anular again.
        scan(main, null);
        waitFor(main, main.getString(R.string.scanner_canceled));
        drawer(main, R.id.menu_anular);
        pick(1);
        scan(main, pending.barcode);
        waitFor(main, "Ticket " + pending.numero + " anulado");
        assertTrue(server.ticket(pending.numero).voided);

        drawer(main, R.id.menu_copiar);
        pick(1);
        scan(main, won.barcode);
        // pick(0) chooses plain Copiar, which puts the single 23 play at $5.00 on the sale page.
        pick(0);
        waitFor(main, "$5.00");
        assertEquals(1, Jugadas.size());
        assertEquals("23", Jugadas.get(0).getNumero());
    }
}
