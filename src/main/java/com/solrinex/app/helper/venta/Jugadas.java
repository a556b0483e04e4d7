/*
 * Keeps, in static fields, the ticket being built as a list of Jugada entries and the combination
 * catalog read from JSON, keyed by its "c" code. reset must run before the list methods, since
 * jugadas starts out null. initCombinaciones must run before getAbreviado or isCombinacionOn.
 * Lookup, totals and counting read the shared list, while jugadasLoteriaUnique works on whatever
 * list is passed in.
 */
package com.solrinex.app.helper.venta;

import com.solrinex.app.model.venta.Combinacion;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Jugadas {
	public static ArrayList<Jugada> jugadas;
	/**
	 * A LinkedHashMap keeps catalog entries in the order the JSON lists them.
	 */
	public static HashMap<String, Combinacion> combinaciones=new LinkedHashMap<String, Combinacion>();
	
	public static void initCombinaciones(JSONObject json) {
		Log.d("initCombinaciones");
		// The map is replaced first, so a reload never keeps codes from an earlier payload. On a
		// JSONException the loop stops and the entries read so far stay. A repeated "c" replaces
		// the earlier value.
		combinaciones=new LinkedHashMap<String, Combinacion>();
		try {
			JSONArray list = json.getJSONArray("combinaciones");
			for(int i = 0; i < list.length(); i++) {
				JSONObject elem = list.getJSONObject(i);
				Log.d(elem.toString());
				combinaciones.put(elem.getString("c"), new Combinacion(elem.getString("c"), elem.getString("a"), elem.getString("n"), elem.getInt("e")));
			}
		} catch (JSONException e) {
			Log.printStackTrace(e);
		}
	}
	/**
	 * The code must be a loaded key, here and in isCombinacionOn. Otherwise get returns null and
	 * the call throws NullPointerException.
	 */
	public static String getAbreviado(String jugstr) {
		return combinaciones.get(jugstr).getAbreviado();
	}

	public static boolean isCombinacionOn(String combinacion) {
		return combinaciones.get(combinacion).isActive();		
	}
	
	public static void reset() {
		jugadas = new ArrayList<Jugada>();
	}
	public static void clear() {
		jugadas.clear();
	}
	public static void add(Jugada j) {
		jugadas.add(j);
	}

	public static void remove(int index) {
		jugadas.remove(index);
	}
	public static Jugada get(int i) {
		// An index at or past the end gives null instead of throwing, but a negative index still
		// throws.
		if (jugadas.size() > i) {
			return jugadas.get(i);
		} else {
			return null;
		}
	}
	public static ArrayList getAll() {
		return jugadas;
	}
	public static int size() {
		return jugadas.size();
	}
	
	public static String totalMonto() {
		double total2=0;
		for (Jugada j : jugadas) {
			// Sums getValor2, not getValor, before formatting.
			total2+=j.getValor2();
		}
		return StringUtils.formatDouble(total2);
	}
	public static Jugada existe(Jugada jugada) {
		Jugada existe=null;
		for (Jugada j : jugadas) {
			// Matches on loteria, numero and jugstr only, so a play that differs just in amount
			// counts as existing. The first match is returned, or null if there is none.
			if (j.getLoteria().equals(jugada.getLoteria()) && j.getNumero().equals(jugada.getNumero()) && j.getJugstr().equals(jugada.getJugstr())) {
				existe=j;
				break;
			}				
		}
		return existe;
	}
	public static int countLoterias() {
		ArrayList<String> loterias=new ArrayList<String>();
		for (Jugada j : jugadas) {
				String lt=j.getLoteria();
				// Compares whole loteria strings, so "3,5" and "3" count as two distinct values.
				if (!loterias.contains(lt))
					loterias.add(lt);
		}
		return loterias.size();
	}
	public static List jugadasLoteriaUnique(List lista) {
		List<Jugada> result = new ArrayList<Jugada>();
		Iterator iter = lista.iterator();
		while (iter.hasNext()) {
			Jugada j = (Jugada) iter.next();
			// "SP" plays are copied with their loteria string unchanged. Every other play is split
			// on commas into one copy per id: for example, loteria "3,5" with numero 12 gives two
			// copies, one for "3" and one for "5".
			if ("SP".equals(j.getJugstr())) {
				Jugada jugada = new Jugada(j.getNumero(), j.getLoteria(), j.getValor(), j.getJugstr()) ;
				result.add(jugada) ;
			} else {
				String[] loterias = j.getLoteria().split(",") ;
				for (String loteria_id : loterias) {
					Jugada jugada = new Jugada(j.getNumero(), loteria_id, j.getValor(), j.getJugstr()) ;
					result.add(jugada) ;
				}				
			}
			
		}
		return result ;
	}	
}
