/*
 * Static holder for debt payment items. init must create the list before reset, add or size are
 * called, and reset empties that list in place.
 */
package com.solrinex.app.helper.cuadre;

import com.solrinex.app.model.cuadre.CuadrePagoDeuda;

import java.util.ArrayList;
import java.util.List;

public abstract class CuadrePagosDeuda{
    public static List items;

    public static void init(){
        items=new ArrayList();
    }

    public static void reset(){
        items.clear();
    }

    public static void add(CuadrePagoDeuda item){
        items.add(item);
    }

    public static int size(){
        return items.size();
    }
}
