/*
 * A contact with an id and a name, whose changes are mirrored in two places: the local database
 * through DB and the server through Server.send. Afterwards the Contactos list is reloaded so
 * views see the new state. save chooses between adding and editing by checking whether the id is
 * already stored locally.
 */
package com.solrinex.app.model;

import com.solrinex.app.helper.DB;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacto {

    public String id;
    public String name;

    public Contacto(String id, String name) {
        this.id   = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only inserts locally; unlike save, it sends nothing to the server and does not reload the
     * list.
     */
    public void create() {
        DB.getDB().createContacto(this);
    }

    public void save() {

        JSONObject data = new JSONObject();

        try {

            data.put("action"   , "APP_CONTACTOS");
            data.put("id"       , this.id);
            data.put("name"     , this.name);

            // If the id is not in the local database, the change is sent as "add"; otherwise it is
            // sent as "edit". The "do" value tells the server which change to apply.
            if (DB.getDB().getContacto(this.id) == null){
                DB.getDB().createContacto(this);
                data.put("do" , "add");
            } else {
                DB.getDB().editContacto(this);
                data.put("do" , "edit");
            }

            Server.send(data);

        } catch (JSONException e){

            Log.printStackTrace(e);

        }

        // This sits outside the try, so the list is reloaded even when a JSONException stopped the
        // server message.
        Contactos.reload();

    }

    public void delete() {

        // Here the local row is removed and the list reloaded before the server is told, which is
        // the reverse of save's order.
        DB.getDB().deleteContacto(this.id);

        Contactos.reload();

        JSONObject data = new JSONObject();

        try {

            data.put("action"   , "APP_CONTACTOS");
            data.put("id"       , this.id);
            data.put("do"       , "delete");
            Server.send(data);

        } catch (JSONException e){

            Log.printStackTrace(e);

        }

    }

}
