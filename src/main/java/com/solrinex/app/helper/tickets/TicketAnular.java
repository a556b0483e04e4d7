/*
 * Offers two ways to void a ticket and sends the void request to the server. preguntar shows a
 * two-item choice: the first item opens the number entry of anularNumero and the second hands off
 * to Scanner.scanBarAnular. anularCodigo asks for a four-digit code for a ticket the caller
 * already has. Each path builds a JSONObject with an action name and passes it to Server.sending.
 */
package com.solrinex.app.helper.tickets;

import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.R;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Scanner;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.util.Log;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TicketAnular {

	public static void preguntar(){
		CharSequence[] anular = {Co.get(R.string.ticket_numero), Co.get(R.string.ticket_qrcode)};
		new MaterialDialog.Builder(App.activity())
		.title(R.string.ticket_anular)
		.icon(
			new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_page_delete)
			.color(Theme.getColor())
			.actionBar()
		)
		.items(anular)
		.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// which is the position in the anular array, so the order of the two strings above
				// decides which action each item starts; any other index does nothing.
				if(which==0){ anularNumero(); }else if(which==1){ Scanner.scanBarAnular(); }
			}
		})
		.show();
	}

	 
	public static void anularNumero(){
		new MaterialDialog.Builder(App.activity())
		.title(Co.get(R.string.ticket_modal_anular))
		.icon(
			new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_page_delete)
			.color(Theme.getColor())
			.actionBar()
		)
		.positiveText(R.string.str_acceptar)
		.negativeText(R.string.str_cancel)
		.inputType(InputType.TYPE_CLASS_NUMBER)
		.inputRange(8, 8, Theme.getColor())
		.input(R.string.str_ticket_no, 0, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				JSONObject data = new JSONObject();
				try {
					// Request shape is action APP_ANULAR plus the typed ticket number as a string;
					// a JSONException is only logged, and in that case nothing is sent.
					data.put("action", "APP_ANULAR");
					data.put("ticket", input.toString());
					Server.sending(data);
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}
		}).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}
		})
		.show();
	}


	/**
	 * Second step for a ticket the caller already knows: asks for a four-digit numeric code and
	 * sends it with that ticket under action APP_ANULAR_CODIGO.
	 */
	public static void anularCodigo(final String ticket){
		new MaterialDialog.Builder(App.activity())
		.title(Co.get(R.string.str_write_code))
		.icon(
			new IconicsDrawable(App.activity(), FoundationIcons.Icon.fou_page_delete)
			.color(Theme.getColor())
			.actionBar()
		)
		.positiveText(R.string.str_acceptar)
		.negativeText(R.string.str_cancel)
		.inputType(InputType.TYPE_CLASS_NUMBER)
		.inputRange(4, 4, Theme.getColor())
		.input(R.string.str_code, 0, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(MaterialDialog dialog, CharSequence input) {
				JSONObject data = new JSONObject();
				try {
					data.put("action", "APP_ANULAR_CODIGO");
					// ticket comes from the method argument, which is why it is final, and is not
					// read from this dialog.
					data.put("ticket", ticket);
					data.put("codigo", input.toString());
					Server.sending(data);
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}
		}).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}
		})
		.show();
	}
}
