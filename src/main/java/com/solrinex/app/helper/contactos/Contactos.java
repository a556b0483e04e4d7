/*
 * Keeps an in-memory list of contacts mirrored from the database. onRecvPack saves each received
 * id/name row that the database doesn't yet hold and then rebuilds the list. The lookups by
 * position or id all read that list.
 */
package com.solrinex.app.helper.contactos;

import com.solrinex.app.helper.DB;
import com.solrinex.app.model.Contacto;
import com.solrinex.app.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Contactos{
    public static List list=new ArrayList();

    public static void onRecvPack(JSONArray rows){
        try{
            for(int i=0;i < rows.length();i++){
                JSONObject row=rows.getJSONObject(i);
                Contacto c=new Contacto(row.getString("id"),row.getString("name"));
                // Rows whose id already exists are skipped, so repeated packs add no duplicates
                // and leave stored names unchanged.
                if(DB.getDB().getContacto(c.getId()) == null){
                    c.create();
                }
            }
        }catch(JSONException e){
            Log.printStackTrace( e);
        }
        // reload runs even after a JSON error, so rows saved before the bad row still appear.
        reload();
    }

    public static void load(){
        list.clear();
        // load replaces the list object with what getContactos returns, while reload refills the
        // same object. A reference taken from getAll therefore stays current only across reload.
        list=DB.getDB().getContactos();
    }

    public static void reload(){
        list.clear();
        for(Contacto c : (List<Contacto>)DB.getDB().getContactos()){
            list.add(c);
        }
    }

    public static int count(){
        return list.size();
    }

    public static Contacto get(int position){
        return (Contacto)list.get(position);
    }

    public static Contacto get(String id){
        for(Contacto c : (List<Contacto>)list){
            if(c.getId().equals(id)){
                return c;
            }
        }
        return null;
    }

    public static List getAll(){
        return list;
    }

    public static int getPosition(String id){
        for(int i=0;i < list.size();i++){
            if(((Contacto)list.get(i)).getId().equals(id)){
                return i;
            }
        }
        return -1;
    }
}
