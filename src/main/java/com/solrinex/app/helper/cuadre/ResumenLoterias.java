/*
 * Static per-lottery summary list. reset builds a new list rather than clearing the old one, so it
 * must run before add, get or size, and references taken earlier keep the old entries.
 */
package com.solrinex.app.helper.cuadre;

import com.solrinex.app.model.cuadre.ResumenLoteria;

import java.util.ArrayList;
import java.util.List;

public abstract class ResumenLoterias{
    public static List loterias;

    public static void reset(){
        loterias=new ArrayList();
    }

    public static void add(ResumenLoteria loteria){
        loterias.add(loteria);
    }

    public static ResumenLoteria get(int position){
        return (ResumenLoteria)loterias.get(position);
    }

    public static int size(){
        return loterias.size();
    }
}
