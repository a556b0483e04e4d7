/*
 * Static list of daily sales items. init must run before reset, add, get or size, since reset only
 * clears the existing list, and get takes zero-based positions.
 */
package com.solrinex.app.helper.cuadre;

import com.solrinex.app.model.cuadre.CuadreVentaDia;

import java.util.ArrayList;
import java.util.List;

public abstract class CuadreVentasDia{
    public static List items;

    public static void init(){
        items=new ArrayList();
    }

    public static void reset(){
        items.clear();
    }

    public static void add(CuadreVentaDia item){
        items.add(item);
    }

    public static CuadreVentaDia get(int position){
        return (CuadreVentaDia)items.get(position);
    }

    public static int size(){
        return items.size();
    }
}
