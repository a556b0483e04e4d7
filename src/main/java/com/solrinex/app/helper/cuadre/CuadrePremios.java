/*
 * Static list of prize items. Unlike the init-based holders, reset itself creates a fresh list, so
 * it must be called before add, get or size.
 */
package com.solrinex.app.helper.cuadre;

import com.solrinex.app.model.cuadre.CuadrePremio;

import java.util.ArrayList;
import java.util.List;

public abstract class CuadrePremios{
    public static List items;

    public static void reset(){
        items=new ArrayList();
    }

    public static void add(CuadrePremio item){
        items.add(item);
    }

    public static CuadrePremio get(int position){
        return (CuadrePremio)items.get(position);
    }

    public static int size(){
        return items.size();
    }
}
