/*
 * Walks the user through a chain of dialogs that turns a list of two-digit numbers into combined
 * lottery plays, then opens the sales screen with them. combinar works as a step machine. Each
 * step shows one dialog, and its callback either calls combinar again with the same step after an
 * error or with the next step on success. One JSONObject is passed along the whole way and
 * collects the numbers, the chosen play types, the amounts and the lottery ids. Cancelling a
 * dialog dismisses it and ends the chain, and step 7 turns the collected data into Jugada entries
 * that combinarResult shows.
 */
package com.solrinex.app.helper.tickets;

import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrinex.app.R;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Go;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.venta.Jugadas;
import com.solrinex.app.helper.venta.Loterias;
import com.solrinex.app.helper.venta.VentaUtils;
import com.solrinex.app.model.Empresa;
import com.solrinex.app.model.venta.Jugada;
import com.solrinex.app.model.venta.Loteria;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TicketCombinar {

	/**
	 * Starts the chain at step 0 with an empty data object; every later step reads keys that
	 * earlier steps wrote.
	 */
	public static void init(){
		JSONObject data = new JSONObject();
		combinar(0, data);
	}

	public static void combinar(final int paso, final JSONObject data){
		Log.i("ticketCombinarNumeros paso:"+paso);
		
		String valor_spale = "";

		if(paso==0){
			new MaterialDialog.Builder(App.activity())
			.title(Co.get(R.string.combinar_numeros_numeros))
			.positiveText(R.string.str_acceptar)
			.negativeText(R.string.str_cancel)
			.inputType(InputType.TYPE_CLASS_NUMBER)
			.alwaysCallInputCallback()
			.input(R.string.empty, 0, new MaterialDialog.InputCallback() {
				// Digits-only form of the last text handled. setText below triggers onInput again,
				// and comparing against this value stops the reformatting from looping once the
				// text is stable.
				private String lastValue = "";
				@Override
				public void onInput(MaterialDialog dialog, CharSequence input) 
				{
					// Get access to input EditText
					EditText editText = dialog.getInputEditText();
					
					// Remove symbols
					String newValue = input.toString().replaceAll("[^\\d]", "");
					
					if (!newValue.equals(lastValue)) {
						lastValue = newValue;
						// Break to list of pairs
						List<String> list = StringUtils.splitBy2(newValue);

						// Caps the number of pieces at Empresa.mezclarTotal(). Only the last piece
						// is removed per call, which is enough for a single keystroke, so digits
						// that would start a piece past the cap disappear again.
						if(list.size() > Empresa.mezclarTotal()){
							list.remove((list.size()-1));
						}

						// Join by dash
						newValue = StringUtils.join(list, "-");
						editText.setText(newValue);
						editText.setSelection(editText.getText().length()); // Set cursor at end
					}

				}
			})
			.onPositive((dialog, which) -> {
				EditText editText = dialog.getInputEditText();
				// Validation runs again on the final text: dashes are stripped and each two-digit
				// piece is checked. Any failure shows a toast and reopens step 0 with an empty
				// field.
				String numeros = editText.getText().toString().replaceAll("[^\\d]", "");
				List<String> list = StringUtils.splitBy2(numeros);

				if( list.size() < 1 ){
					Notify.toastError( Co.get(R.string.str_error_combinar_empty) );
					combinar(0, data);
					return;
				}

				for(String n : list){
					if( !VentaUtils.validarNumeric(n) ){
						Notify.toastError( Co.get(R.string.str_numero)+ " "+n+ " "+ Co.get(R.string.str_error_combinar_empty) );
						combinar(0, data);
						return;
					}
				}

				try {
					// Stored as digits only, so 12-34-56 is saved as 123456; step 7 splits it back
					// into pairs.
					data.put("numeros", numeros);
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
				combinar(1, data);
			}).onNegative((dialog, which) -> dialog.dismiss()).show();
			/* End alertDialog numeros */
		} else if(paso==1){
			CharSequence[] selected = {
				Co.get(R.string.quiniela),
				Co.get(R.string.pale),
				Co.get(R.string.tripleta),
				Co.get(R.string.spale)
			};
			new MaterialDialog.Builder(App.activity())
			.items(selected)
			.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
			    // An empty selection shows an error and opens step 1 again instead of continuing.
			    if(which.length < 1){
			    	Notify.toastError(Co.get(R.string.str_select_jugada));
			    	combinar(1, data);
			    	return false;
			    } else {
			    	try {
						for(int i=0; i < which.length; i++) {
							if(which[i] == 0){
								data.put("make_quiniela", 1);
							}else if(which[i] == 1){
								data.put("make_pale", 1);
							}else if(which[i] == 2){
								data.put("make_tripleta", 1);
							}else if(which[i] == 3){
								data.put("make_spale", 1);
							}
						}
					} catch (JSONException e) {
						Log.printStackTrace(e);
					}
			    }
			    
			    combinar(2, data);
			    return true;
			}).positiveText(R.string.str_acceptar).negativeText(R.string.str_cancel).show();
			/* End alertDialog selected */
		} else if(paso==2){
			// Steps 2 to 5 each jump straight to the next step when their play type was not
			// chosen, so only the selected types ask for an amount.
			if( !data.has("make_quiniela") ){
				combinar(3, data);
				return;
			}

			new MaterialDialog.Builder(App.activity())
			.title(Co.get(R.string.combinar_numeros_quiniela))
			.positiveText(R.string.str_acceptar)
			.negativeText(R.string.str_cancel)
			.inputType(InputType.TYPE_CLASS_NUMBER)
			.input(R.string.symbol_money, 0 , (dialog, input) -> {
				String valor = input.toString();
				if( !VentaUtils.validarValor(valor) ){
					Notify.toastError( Co.get(R.string.str_error_valor) );
					combinar(2, data);
					return;
				}

				if( !valor.isEmpty() ){
					// Parsing to int means an amount that overflows int or is not numeric shows
					// the amount error and repeats this step instead of moving on; steps 3 to 5 do
					// the same for their own amounts.
					try { data.put("monto_quiniela", Integer.parseInt(valor.toString())); } 
					catch (JSONException e) { Log.printStackTrace(e); }
					catch (NumberFormatException e) { Notify.toastError( Co.get(R.string.str_error_valor) ); combinar(2, data); return; }
				}

				combinar(3, data);
			}).onNegative((dialog, which) -> dialog.dismiss()).show();
			/* End alert quiniela */
		} else if(paso==3){
			Log.d(data.toString());
			if( !data.has("make_pale") ){
				combinar(4, data);
				return;
			}

			new MaterialDialog.Builder(App.activity())
			.title(Co.get(R.string.combinar_numeros_pale))
			.positiveText(R.string.str_acceptar)
			.negativeText(R.string.str_cancel)
			.inputType(InputType.TYPE_CLASS_NUMBER)
			.input(R.string.symbol_money, 0 , (dialog, input) -> {
				String valor = input.toString();
				if( !VentaUtils.validarValor(valor) ){
					Notify.toastError( Co.get(R.string.str_error_valor) );
					combinar(3, data);
					return;
				}

				if( !valor.isEmpty() ){
					try { data.put("monto_pale", Integer.parseInt(valor.toString())); } 
					catch (JSONException e) { Log.printStackTrace(e); }
					catch (NumberFormatException e) { Notify.toastError( Co.get(R.string.str_error_valor) ); combinar(3, data); return; }
				}

				combinar(4, data);
			}).onNegative((dialog, which) -> dialog.dismiss()).show();
			/* End alert pale */
		} else if(paso==4){
			Log.d(data.toString());
			if( !data.has("make_tripleta") ){
				combinar(5, data);
				return;
			}

			new MaterialDialog.Builder(App.activity())
			.title(Co.get(R.string.combinar_numeros_tripleta))
			.positiveText(R.string.str_acceptar)
			.negativeText(R.string.str_cancel)
			.inputType(InputType.TYPE_CLASS_NUMBER)
			.input(R.string.symbol_money, 0 , (dialog, input) -> {
				String valor = input.toString();
				if( !VentaUtils.validarValor(valor) ){
					Notify.toastError( Co.get(R.string.str_error_valor) );
					combinar(4, data);
					return;
				}

				if( !valor.isEmpty() ){
					try { data.put("monto_tripleta", Integer.parseInt(valor.toString())); } 
					catch (JSONException e) { Log.printStackTrace(e); }
					catch (NumberFormatException e) { Notify.toastError( Co.get(R.string.str_error_valor) ); combinar(4, data); return; }
				}

				combinar(5, data);
			}).onNegative((dialog, which) -> dialog.dismiss()).show();
			/* End alert tripleta */
		} else if(paso==5){
			Log.d(data.toString());
			if( !data.has("make_spale") ){
				combinar(6, data);
				return;
			}

			new MaterialDialog.Builder(App.activity())
			.title(Co.get(R.string.combinar_numeros_spale))
			.positiveText(R.string.str_acceptar)
			.negativeText(R.string.str_cancel)
			.inputType(InputType.TYPE_CLASS_NUMBER)
			.input(R.string.symbol_money, 0 , (dialog, input) -> {
				String valor = input.toString();
				if( !VentaUtils.validarValor(valor) ){
					Notify.toastError( Co.get(R.string.str_error_valor) );
					combinar(5, data);
					return;
				}

				if( !valor.isEmpty() ){
					try { data.put("monto_spale", Integer.parseInt(valor.toString())); } 
					catch (JSONException e) { Log.printStackTrace(e); }
					catch (NumberFormatException e) { Notify.toastError( Co.get(R.string.str_error_valor) ); combinar(5, data); return; }
				}

				combinar(6, data);
			}).onNegative((dialog, which) -> dialog.dismiss()).show();
			/* End alert spale */
		} else if(paso==6){
			// Only lotteries that are both Dominican and open are offered. Names and ids are added
			// together, so the same index points to the same lottery in both lists.
			List<Loteria> loterias = Loterias.getListOpen();
			ArrayList<String> loterias_string = new ArrayList<String>();
			ArrayList<String> loterias_id = new ArrayList<String>();
			for(Loteria loteria : loterias){
				if( loteria.isDominicana() && loteria.isOpen() ){
					loterias_string.add( loteria.getNombre() );
					loterias_id.add( loteria.getId() );
				}
			}
			// With no eligible lottery the chain stops here with an error instead of showing an
			// empty list.
			if( loterias_string.size() == 0 ){  
				Notify.error( Co.get(R.string.loterias_cerradas_title), Co.get(R.string.loterias_cerradas_text) ); 
				return; 
			}

			new MaterialDialog.Builder(App.activity())
			.items(loterias_string)
			.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
			    if(which.length < 1){
			    	Notify.toastError(Co.get(R.string.str_select_loteria));
			    	combinar(6, data);
			    	return false;
			    } else {
			    	List<String> loterias_combinar = new ArrayList<String>();
					for(int i=0; i < which.length; i++) {
						// which holds positions in loterias_string, and this line uses them to
						// pick the matching ids.
						loterias_combinar.add( loterias_id.get(which[i]) );
					}
			    
					// Ids are saved comma-separated, so picks with ids 1 and 5 become 1,5.
					// Quiniela, pale and tripleta plays use this whole string as their lottery
					// field.
					try { data.put("loterias", StringUtils.join(loterias_combinar, ",")); } 
					catch (JSONException e) { Log.printStackTrace(e); }
			    }
			    
			    combinar(7, data);
			    return true;
			}).positiveText(R.string.str_acceptar).negativeText(R.string.str_cancel).show();
			/* End alertDialog loterias */
		} else if(paso==7){
			Jugadas.reset();

			try {
				String loterias = data.getString("loterias");
				String numeros = data.getString("numeros");
				List<String> list = StringUtils.splitBy2(numeros);
				String valor_quiniela = "";
				String valor_pale = "";
				String valor_tripleta = "";


				// The amounts were stored as ints, but getString on Android's JSONObject returns a
				// number as its text form.
				if( data.has("make_quiniela") ){ valor_quiniela = data.getString("monto_quiniela"); } 
				if( data.has("make_pale") ){ valor_pale = data.getString("monto_pale"); } 
				if( data.has("make_tripleta") ){ valor_tripleta = data.getString("monto_tripleta"); } 
				if( data.has("make_spale") ){ valor_spale = data.getString("monto_spale"); } 

				/* Jugada quiniela */
				if( data.has("make_quiniela") ){
					// combination is called with k equal to the size of the play: 1 for QN, 2 for
					// PL and 3 for TR. Each result becomes one Jugada with that type's amount and
					// the chosen lotteries.
					List<String> combinados = VentaUtils.combination(list, 1);
					for(String n : combinados){
						Jugadas.add( new Jugada(n, loterias, valor_quiniela, "QN") );
					}
				}
				/* End */

				/* Jugada pale */
				if( data.has("make_pale") ){
					List<String> combinados = VentaUtils.combination(list, 2);
					for(String n : combinados){
						Jugadas.add( new Jugada(n, loterias, valor_pale, "PL") );
					}
				}
				/* End */

				/* Jugada Tripleta */
				if( data.has("make_tripleta") ){
					List<String> combinados = VentaUtils.combination(list, 3);
					for(String n : combinados){
						Jugadas.add( new Jugada(n, loterias, valor_tripleta, "TR") );
					}
				}
				/* End */

				/* Jugada Super Pale */
				if( data.has("make_spale") ){
					// Super pale works with pairs of lotteries instead of the full list. The
					// chosen ids are combined two at a time, and each lottery pair gets its own
					// copy of every two-number combination.
					List<String> loterias_list = VentaUtils.combination(Arrays.asList(loterias.split(",")), 2);

					for(String loteria : loterias_list){
						// Each lottery combination string is cut into pieces of half its length
						// and rejoined with a comma, so it reads as two ids only when both ids
						// have the same length.
						loteria = StringUtils.join(StringUtils.splitByLength(loteria, loteria.length()/2),",");
						List<String> combinados = VentaUtils.combination(list, 2);
						for(String n : combinados){
							Jugadas.add( new Jugada(n, loteria, valor_spale, "SP") );
						}
					}
				}
				/* End */
				
				combinarResult();
			} catch (JSONException e) {
				Log.printStackTrace(e);
			}

			

		}
	}

	/**
	 * When the page named vender is not active, this calls Go.venta() and checks again after 1000
	 * ms, repeating until that page is active; then it calls VentaFragment.reload().
	 */
	public static void combinarResult(){
		if( !App.isActivePage("vender") ){
			Go.venta();
			App.activity().runOnUiThread(() -> {
			    // The Handler is created inside runOnUiThread, so it binds to the main thread's
			    // looper, because new Handler() with no argument uses the looper of the thread
			    // that creates it.
			    new Handler().postDelayed(() -> combinarResult(), 1000);
			});
		} else {
			VentaFragment.reload();
		}
	}
}
