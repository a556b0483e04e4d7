/*
 * SQLite helper with two tables: contacts (id, name) and tickets (id, numero, data), where data
 * holds JSON array text. A single shared instance is created by init from App.context(), so
 * App.setContext must run first and getDB returns null until then. Tickets are written once and
 * read back as a JSONArray, looked up by number or by id depending on the argument's length.
 * Contacts support create, edit, get, list and delete.
 */
package com.solrinex.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrinex.app.model.Contacto;
import com.solrinex.app.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DB extends SQLiteOpenHelper
{
    /**
     * Null until init runs; each call to init replaces it with a new helper.
     */
    public static DB db;
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_TICKETS = "tickets";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMERO = "numero";
    private static final String KEY_DATA = "data";

    public static void init()
    {
        db = new DB(App.context());
    }

    public static DB getDB()
    {
        return db;
    }

    public DB( Context context )
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_NAME + " TEXT)";

        String CREATE_TICKETS_TABLE = "CREATE TABLE " + TABLE_TICKETS + "("
                + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_NUMERO + " INTEGER, "
                + KEY_DATA + " TEXT)";

        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_TICKETS_TABLE);
    }

    /**
     * Any version change drops both tables and recreates them empty, so every stored contact and
     * ticket is lost.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKETS);
        onCreate(db);
    }

    /**
     * The existence check goes through getTicket, which queries by id only when id has 18
     * characters. For other lengths it returns null, so an insert is always attempted. If a row
     * exists but its data is not valid JSON, getTicket also returns null. SQLiteDatabase.insert
     * reports a conflict by returning -1 rather than throwing.
     */
    public void saveTicket( String id, String numero, String data )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        if (this.getTicket(id) == null)
        {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, id);
            values.put(KEY_NUMERO, numero);
            values.put(KEY_DATA, data);
            db.insert(TABLE_TICKETS, null, values);
        }
    }

    // An 8-character value is a ticket number, an 18-character value a ticket id
    public JSONArray getTicket( String data )
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        // Any length other than 8 or 18 returns null without running a query. A null argument
        // throws NullPointerException.
        if (data.length() == 8)
        {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_TICKETS + " WHERE " + KEY_NUMERO + " = ?", new String[]{ data });
        }
        else if (data.length() == 18)
        {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_TICKETS + " WHERE " + KEY_ID + " = ?", new String[]{ data });
        }
        else
        {
            return null;
        }

        if (cursor != null && cursor.moveToFirst())
        {
            // Only the first row is read. With no ORDER BY, which row wins is unspecified when
            // several tickets share a numero.
            String json = cursor.getString(cursor.getColumnIndex(KEY_DATA));

            cursor.close();

            JSONArray jugadas = null;

            try
            {
                // A parse failure is logged and null is returned, which callers cannot tell apart
                // from "not found".
                jugadas = new JSONArray(json);
            }
            catch (JSONException e)
            {
                Log.printStackTrace(e);
            }

            return jugadas;
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return null;
    }

    /**
     * An id that already exists makes insert return -1, with no exception and no change to the
     * row. Use editContacto to rename.
     */
    public void createContacto( Contacto contacto )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, contacto.getId());
        values.put(KEY_NAME, contacto.getName());
        db.insert(TABLE_CONTACTS, null, values);
    }

    /**
     * Only the name is updated. If no row has the id, nothing changes.
     */
    public void editContacto( Contacto contacto )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contacto.getName());
        db.update(TABLE_CONTACTS, values, KEY_ID + "=?", new String[]{ String.valueOf(contacto.getId()) });
    }

    /**
     * Builds a new Contacto from the stored columns, or returns null when the id has no row.
     */
    public Contacto getContacto( String id )
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_ID + "=?", new String[]{ String.valueOf(id) });

        if (cursor != null && cursor.moveToFirst())
        {
            id = cursor.getString(cursor.getColumnIndex(KEY_ID));
            String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
            Contacto c = new Contacto(id, name);
            cursor.close();
            return c;
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return null;
    }

    /**
     * Returns a raw List of Contacto sorted by name, and an empty list rather than null when the
     * table has no rows.
     */
    public List getContactos()
    {
        List<Contacto> contacto_list = new ArrayList<Contacto>();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " ORDER BY "+ KEY_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                String id = cursor.getString(cursor.getColumnIndex(KEY_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));

                Contacto contacto = new Contacto(id, name);
                contacto_list.add(contacto);
            }
            while (cursor.moveToNext());
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return contacto_list;
    }

    /**
     * Returns true whether or not any row matched the id.
     */
    public boolean deleteContacto( String id )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?", new String[]{ String.valueOf(id) });

        return true;
    }
}
