/*
 * Holds the lottery catalog in a static map keyed by id. init fills it from the "loterias" array
 * under "data", and touch updates one entry at a time. The other methods read that map: by id, by
 * space-separated abbreviations, or filtered down to open lotteries.
 */
package com.solrinex.app.helper.venta;

import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Loterias {
	public static HashMap<String, Loteria> list = new LinkedHashMap<String, Loteria>();

	public static void init(JSONObject json) {
		// A new map is built on each call. On a JSONException parsing stops, and the lotteries
		// read before the bad entry stay.
		list = new LinkedHashMap<String,Loteria>();
		try {
			JSONArray loterias = json.getJSONObject("data").getJSONArray("loterias");
			for(int i = 0; i < loterias.length(); i++) {
				JSONObject loteria = loterias.getJSONObject(i);
				list.put(loteria.getString("id"), new Loteria(
					loteria.getString("id"),
					loteria.getString("formato"),
					loteria.getString("abreviado"),					
					loteria.getString("nombre"),
					loteria.getString("apertura"),
					loteria.getString("cierre"),
					loteria.getInt("estatus")
					)
				);
			}
		} catch (JSONException e) {
			Log.printStackTrace(e);			
		}
	}
	public static Loteria get(String id) {
		return list.get(id);
	}
	public static Loteria getFromAbreviado(String abreviado) {
		// Scans in insertion order. The first lottery with a matching abbreviation wins, or null
		// is returned if none matches.
		for (Loteria lt : list.values()) {
			if (lt.getAbreviado().equals(abreviado))
				return lt;
		}
		return null;
	}	
	public static List getFromAbreviados(String abreviados) {
		List<Loteria> list=new ArrayList();
		// Splits on single spaces. Tokens with no matching loteria are skipped, so the result may
		// be shorter than the input or empty.
		String[] r = abreviados.split(" ");
		for (int i = 0; i < r.length; i++) {
			Loteria lot = Loterias.getFromAbreviado(r[i]);
			if (lot !=null) {
				list.add(lot);
			}
		}
		return list;
	}
	public static List getListOpen() {
		List lista = new ArrayList();
		for (Loteria lt : list.values()) {
			if (lt.isOpen())
				lista.add(lt);
		}
		return lista;
	}
	public static String getIdsFromAbreviados(String abreviados) {
		String[] r = abreviados.split(" ");
		// String.split drops trailing empty strings, so only an input made solely of spaces gives
		// zero parts and null. Unknown tokens are skipped: "AB XY" where only AB is known yields
		// just AB's id.
		if (r.length == 0) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < r.length; i++) {
			Loteria loteria=Loterias.getFromAbreviado(r[i]);
			if (loteria!=null) {
				result.add(loteria.getId());				
			}			
		}
		return StringUtils.join(result, ",");
	}
	public static Loteria getFirstFromAbreviados(String abreviados) {
		String[] r = StringUtils.splitBySpace(abreviados);
		if (r.length == 0) {
			return null;
		}
		return Loterias.getFromAbreviado(r[0]);
	}	
	public static void touch(JSONObject loteria) {
		Log.d("Loterias.touch(): " + loteria.toString());
		try {			
			// Every field is read before put runs, so a missing field leaves the map unchanged. An
			// existing id is replaced in place and keeps its position.
			list.put(loteria.getString("id"), new Loteria(
				loteria.getString("id"),
				loteria.getString("formato"),
				loteria.getString("abreviado"),					
				loteria.getString("nombre"),
				loteria.getString("apertura"),
				loteria.getString("cierre"),
				loteria.getInt("estatus")
				)
			);
		} catch (JSONException e) {
			Log.printStackTrace(e);			
		}		
	}
}
