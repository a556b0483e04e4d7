/*
 * Holds the list of tickets in a static field shared across the app. Callers reset or fill it,
 * then read it by position or by ticket id.
 */
package com.solrinex.app.helper.tickets;

import com.solrinex.app.model.tickets.Ticket;

import java.util.ArrayList;
import java.util.List;

public abstract class Tickets {
    public static List<Ticket> items;

    public static void reset() {
        items = new ArrayList<Ticket>();
    }

    public static void clear() {
        items.clear();
    }

    public static void add(Ticket ticket) {
        items.add(ticket);
    }

    /**
     * Only count creates the list when it is null; the other methods expect reset to have been
     * called first.
     */
    public static int count() {
        if (items == null)
            reset();

        return items.size();
    }

    public static Ticket get(int position) {
        return items.get(position);
    }

    /**
     * Linear search that returns the first ticket whose id matches, or null if none does.
     */
    public static Ticket get(String ticket_id) {
        Ticket tickt = null;
        for (Ticket t : items) {
            if (t.getId().equals(ticket_id)) {
                tickt = t;
                break;
            }
        }
        return tickt;
    }

}
