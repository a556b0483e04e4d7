/*
 * Drives an on-screen KeyboardView for the three entry fields of VentaFragment: number, lottery
 * and amount. The constructor binds the view and its listener. registerEditText then hooks each
 * field, so touching or focusing it shows this keyboard and keeps the system one away. Key presses
 * edit the focused field at the cursor. The enter key validates that field with VentaUtils and
 * then, depending on the static flags fijo_valor and fijo_loteria, moves focus onward or calls
 * addJugada.
 */
package com.solrinex.app.helper.venta;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.solrinex.app.R;
import com.solrinex.app.fragment.VentaFragment;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;

public class VenderKeyboard {
	public KeyboardView mKeyboardView;
	public Activity mHostActivity;
	public com.solrinex.app.fragment.VentaFragment parent;

	
	public KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override public void onKey(int primaryCode, int[] keyCodes) {
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			// The class check is exact, so subclasses of AppCompatEditText are ignored along with
			// every other view.
			if( focusCurrent==null || focusCurrent.getClass()!=AppCompatEditText.class ) return;
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			if( primaryCode==Keyboard.KEYCODE_DELETE ) {
				// Removes the character before the cursor. At position 0 nothing happens.
				if( editable!=null && start>0 ) editable.delete(start - 1,start);
			} else if (primaryCode==13 ) { // enter key
				// Each field is validated first. On failure an error is shown and focus stays on
				// that field.
				String value = editable.toString();
				if (edittext.getId() == parent.add_numero.getId()) {
					if (!VentaUtils.validarNumeric(value)) {
						Notify.error(Co.get(R.string.ticket_invalid_numero));
						return;
					}
				} else if (edittext.getId() == parent.add_loteria.getId()) {
					if (!VentaUtils.validarLoteriaByAbreviado(value)) {
						Notify.error(Co.get(R.string.ticket_invalid_loteria));
						return;
					}
				} else if (edittext.getId() == parent.add_valor.getId()) {
					if (!VentaUtils.validarValor(value)) {
						Notify.error(Co.get(R.string.ticket_invalid_valor));
						return;
					}
				}
												
				if (edittext.getId() == parent.add_numero.getId()) {					
					// With fijo_valor set, the amount is skipped: the number leads to the lottery
					// if it is empty, otherwise to addJugada. With only fijo_loteria set, the
					// lottery is skipped and focus goes to the amount. With neither flag, an empty
					// lottery field is visited before the amount.
					if (VentaFragment.fijo_valor) {
						if (parent.add_loteria.getText().toString().isEmpty()) {
							parent.add_loteria.requestFocus();
						} else {
							parent.addJugada();
						}
					} else {
						if (VentaFragment.fijo_loteria) {
							parent.add_valor.requestFocus();	
						} else {
							if (parent.add_loteria.getText().toString().isEmpty()) {
								parent.add_loteria.requestFocus();								
							} else {
								parent.add_valor.requestFocus();
							}
						
						}
					}
				} else if (edittext.getId() == parent.add_loteria.getId()) {
					if (VentaFragment.fijo_valor) {
						parent.addJugada();
					} else {
						parent.add_valor.requestFocus();
					}
				} else if (edittext.getId() == parent.add_valor.getId()) {		
					parent.addJugada();
				}
			} else {
				// Any other code is inserted as its character at the selection start.
				editable.insert(start, Character.toString((char) primaryCode));

			}
		}
		// The remaining callbacks do nothing, so all input arrives through onKey.
		@Override
		public void onPress(int p) {
		}
		@Override
		public void onRelease(int primaryCode) {
		}
		@Override
		public void onText(CharSequence text) {
		}
		@Override
		public void swipeDown() {
		}
		@Override
		public void swipeLeft() {
		}
		@Override
		public void swipeRight() {
		}
		@Override
		public void swipeUp() {
		}
	};
	public void showCustomKeyboard( View v ) {
		mKeyboardView.setVisibility( View.VISIBLE );
		mKeyboardView.setEnabled( true );
		// Closes any system keyboard that focus may have opened for this view.
		if( v!=null ) ((InputMethodManager)mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow( v.getWindowToken(), 0 );
	}
	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility( View.VISIBLE );
		mKeyboardView.setEnabled( true );
	}
	public VenderKeyboard(Activity host,int viewid,int layoutid,com.solrinex.app.fragment.VentaFragment parent) {
		this.parent = parent;		
		mHostActivity= host;
		mKeyboardView = (KeyboardView)mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard( new Keyboard(mHostActivity,layoutid) );
		// Key preview popups are off, and the soft input mode keeps the system keyboard hidden
		// whenever the window gains focus.
		mKeyboardView.setPreviewEnabled( false );
		mKeyboardView.setOnKeyboardActionListener( mOnKeyboardActionListener );
		mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	public void registerEditText( EditText edittext ) {		
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {				
				if( hasFocus ) {
					showCustomKeyboard(v);
					// Focus on the lottery field reports false to the parent, while a touch on it
					// reports true.
					if (v.getId() == parent.add_loteria.getId()) {
						parent.onLoteriaHasFocus(false);						
					}
				} else {
					hideCustomKeyboard();
					if (v.getId() == parent.add_loteria.getId()) {
					}
				}
			}
		});
		edittext.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) { showCustomKeyboard(v); }
		});
		edittext.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				if (v.getId() == parent.add_loteria.getId()) {
					parent.onLoteriaHasFocus(true);					
				}
				int inType = edittext.getInputType();
				// The input type is briefly TYPE_NULL, so the field handles the touch (for
				// example, placing the cursor) without opening the system keyboard. The original
				// type is then restored, and returning true consumes the event.
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent( event );
				edittext.setInputType( inType );
				return true;
			}
		});
		edittext.setInputType( edittext.getInputType() | 0x00080000); // no suggestions
	}
}
