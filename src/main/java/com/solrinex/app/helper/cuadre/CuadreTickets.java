/*
 * Static ticket list. init creates it and reset clears it in place, so the list returned by getAll
 * is the same object that later add calls fill.
 */
package com.solrinex.app.helper.cuadre;

import com.solrinex.app.model.cuadre.CuadreTicket;

import java.util.ArrayList;
import java.util.List;

public abstract class CuadreTickets{
    public static List tickets;

    public static void init(){
        tickets=new ArrayList();
    }

    public static void reset(){
        tickets.clear();
    }

    public static void add(CuadreTicket ticket){
        tickets.add(ticket);
    }

    public static List getAll(){
        return tickets;
    }

    public static int size(){
        return tickets.size();
    }
}
