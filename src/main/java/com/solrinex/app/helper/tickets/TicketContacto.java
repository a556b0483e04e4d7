/*
 * Shows the dialog that links a contact to a ticket, either before the ticket is sent or to change
 * the contact of an existing ticket. The constructor fills the shared name list from Contactos,
 * and one of the entry methods (forSendWhatsapp, forSendNone, forEdit) sets the mode flags and
 * opens a dialog. In the dialog, the spinner picks a contact, the text field edits or creates one,
 * and the positive button either sends the ticket through VentaTicket or posts the new link to the
 * server. The instance keeps the spinner choice in selected_pos, which the button callbacks read.
 */
package com.solrinex.app.helper.tickets;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Sesion;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.helper.venta.VentaTicket;
import com.solrinex.app.model.Contacto;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketContacto {
    /**
     * Mode flags set by the entry methods; start() reads for_update first, so an edit takes
     * priority over a send.
     */
    public boolean for_send, for_update;
    /**
     * ticketId and contactId are set only by forEdit; type is the value passed to
     * VentaTicket.sendTicket and is only set by the two send entry points.
     */
    public String ticketId, contactId, type;
    public List contacts = new ArrayList();
    /**
     * Index into Contactos of the chosen contact, or -1 when the empty first spinner entry is
     * chosen.
     */
    public int selected_pos = -1;

    /**
     * Contactos must be loaded before loadContacts, because loadContacts copies names from
     * Contactos.getAll().
     */
    public TicketContacto() {
        Contactos.load();
        loadContacts();
    }

    /**
     * Opens the full dialog in send mode with type "whatsapp", so the contact is optional.
     */
    public void forSendWhatsapp() {
        type = "whatsapp";
        for_send = true;
        start();
    }

    /**
     * Opens the dialog variant where a contact is required before sending, with type "none".
     */
    public void forSendNone() {
        type = "none";
        for_send = true;
        startForNone();
    }

    /**
     * Opens the dialog in update mode so the positive button changes the ticket's contact on the
     * server instead of sending.
     */
    public void forEdit(String ticketId, String contactId) {
        this.ticketId = ticketId;
        this.contactId = contactId;
        for_update = true;
        start();
    }

    /**
     * Rebuilds the list in place rather than replacing it, because the spinner adapters hold this
     * same list object and only see changes made to it.
     */
    public void loadContacts() {
        contacts.clear();
        // The empty first entry stands for "no contact", so spinner positions are shifted by one
        contacts.add("");
        for (Contacto c : (List<Contacto>) Contactos.getAll()) {
            contacts.add(c.getName());
        }
    }

    public final void startForNone() {
        // autoDismiss(false) keeps the dialog open after a button press unless a callback
        // dismisses it, so Save can be pressed repeatedly, and cancelable(false) blocks closing by
        // back press or an outside tap.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(App.activity())
                .title(R.string.vincular_contacto)
                .customView(R.layout.modal_ticket_contact_none, true)
                .positiveText(R.string.str_enviar)
                .negativeText(R.string.str_save)
                .neutralText(R.string.str_cancel)
                .positiveColor(Theme.getColor())
                .negativeColor(Theme.getColor())
                .neutralColorRes(R.color.grey_600)
                .cancelable(false)
                .autoDismiss(false);

        final MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        final EditText contact_name = (EditText) view.findViewById(R.id.contact_name);
        final Spinner contact_list = (Spinner) view.findViewById(R.id.contact_list);
        // The adapter wraps the shared contacts list, so the entries are the empty placeholder
        // followed by the contact names in Contactos order.
        final ArrayAdapter<String> contact_list_adapter = new ArrayAdapter<String>(App.activity(), android.R.layout.simple_spinner_item, contacts);
        contact_list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contact_list.setAdapter(contact_list_adapter);
        contact_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Undoes the one-entry shift: spinner position 3 gives selected_pos 2, the third
                // contact, while position 0 gives -1 and clears the name field.
                selected_pos = position - 1;
                String name = "";
                if (selected_pos >= 0) {
                    Contacto c = Contactos.get(selected_pos);
                    name = c.getName();
                }
                contact_name.setText(name);
                // Puts the cursor after the loaded name so typing appends to it.
                contact_name.setSelection(contact_name.getText().length());
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Contacto c = null;
                if (selected_pos >= 0) {
                    c = Contactos.get(selected_pos);
                }
                // In this variant sending needs a contact; with the empty entry chosen an error
                // toast is shown and the dialog stays open.
                if (c == null) {
                    Notify.toastError(Co.get(R.string.ticket_contacto_invalid));
                    return;
                }

                // The contact id is stored in the session under "ticket_contact" before sendTicket
                // runs.
                Sesion.set("ticket_contact", c.getId());
                VentaTicket.sendTicket(type);

                dialog.dismiss();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String name = contact_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Notify.toastError(Co.get(R.string.contact_empty_field));
                    return;
                }

                // With a contact chosen the typed name renames it; with the empty entry chosen a
                // new contact is created with an id from Time.bigintId().
                if (selected_pos >= 0) {
                    Contacto c = Contactos.get(selected_pos);
                    c.setName(name);
                    c.save();

                    // Reload order matters: Contactos first, then the name list built from it,
                    // then the adapter refresh, so spinner positions still match Contactos
                    // indexes.
                    Contactos.load();
                    loadContacts();
                    contact_list_adapter.notifyDataSetChanged();
                    Notify.toastSuccess(Co.get(R.string.str_modificado));
                } else {
                    Contacto c = new Contacto(Time.bigintId(), name);
                    c.save();

                    Contactos.load();
                    loadContacts();
                    contact_list_adapter.notifyDataSetChanged();
                    // After adding, the spinner goes back to the empty entry and the field is
                    // cleared, ready for another new contact.
                    contact_list.setSelection(0);
                    contact_name.setText(null);
                    Notify.toastSuccess(Co.get(R.string.contacto_agregado));
                }

            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        // Opens the soft keyboard together with the dialog so the name field can be typed into at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Same dialog as startForNone, but the positive button label and action depend on the mode
     * flags, and choosing a contact is optional.
     */
    public final void start() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(App.activity())
                .title(R.string.vincular_contacto)
                .customView(R.layout.modal_ticket_contact, true)
                .positiveText(for_update ? R.string.str_acceptar : R.string.str_enviar)
                .negativeText(R.string.str_save)
                .neutralText(R.string.str_cancel)
                .positiveColor(Theme.getColor())
                .negativeColor(Theme.getColor())
                .neutralColorRes(R.color.grey_600)
                .cancelable(false)
                .autoDismiss(false);

        final MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        final EditText contact_name = (EditText) view.findViewById(R.id.contact_name);
        final Spinner contact_list = (Spinner) view.findViewById(R.id.contact_list);
        final ArrayAdapter<String> contact_list_adapter = new ArrayAdapter<String>(App.activity(), android.R.layout.simple_spinner_item, contacts);
        contact_list_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contact_list.setAdapter(contact_list_adapter);

        // In update mode the ticket's current contact is preselected; getPosition's index is
        // shifted by one for the empty entry, and a negative result leaves the empty entry
        // selected.
        if (for_update) {
            int pos = Contactos.getPosition(contactId);
            if (pos >= 0) {
                contact_list.setSelection(pos + 1);
            }
        }
        contact_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                selected_pos = position - 1;
                String name = "";
                if (selected_pos >= 0) {
                    Contacto c = Contactos.get(selected_pos);
                    name = c.getName();
                }
                contact_name.setText(name);
                contact_name.setSelection(contact_name.getText().length());
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // For an update, the server gets the ticket id and the chosen contact id, or an
                // empty contact when the empty entry is chosen.
                if (for_update) {
                    Contacto c = null;
                    if (selected_pos >= 0) {
                        c = Contactos.get(selected_pos);
                    }

                    JSONObject data = new JSONObject();
                    try {
                        data.put("action", "APP_UPDATE_TICKET_CONTACT");
                        data.put("ticket", ticketId);
                        data.put("contact", (c == null ? "" : c.getId()));
                        Server.sending(data);
                    } catch (JSONException e) {
                        Log.printStackTrace(e);
                    }
                } else if (for_send) {
                    // For a send, the session key is only written when a contact is chosen; the
                    // ticket is sent either way.
                    if (selected_pos >= 0) {
                        Sesion.set("ticket_contact", Contactos.get(selected_pos).getId());
                    }
                    VentaTicket.sendTicket(type);
                }

                dialog.dismiss();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String name = contact_name.getText().toString().trim();
                if (name.isEmpty()) {
                    Notify.toastError(Co.get(R.string.contact_empty_field));
                    return;
                }

                // Save works exactly as in startForNone: rename the chosen contact or create a new
                // one, then reload the list.
                if (selected_pos >= 0) {
                    Contacto c = Contactos.get(selected_pos);
                    c.setName(name);
                    c.save();

                    Contactos.load();
                    loadContacts();
                    contact_list_adapter.notifyDataSetChanged();
                    Notify.toastSuccess(Co.get(R.string.str_modificado));
                } else {
                    Contacto c = new Contacto(Time.bigintId(), name);
                    c.save();

                    Contactos.load();
                    loadContacts();
                    contact_list_adapter.notifyDataSetChanged();
                    contact_list.setSelection(0);
                    contact_name.setText(null);
                    Notify.toastSuccess(Co.get(R.string.contacto_agregado));
                }

            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

}
