/*
 * Formats the phone field as a TextWatcher. On each edit, afterTextChanged keeps only the digits,
 * caps them at the limit, and groups them with format. It rewrites the field only when the result
 * differs from the text. The editing flag guards against the watcher's own setText, and a complete
 * number moves focus to the amount field.
 */
package com.solrinex.app.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a Dominican Republic number as it is typed (809-555-1234, 10 digits at most). Once the
 * number is complete, focus moves to the amount field.
 */
public class PhoneNumberFormatting implements TextWatcher {
    public final EditText phone;
    public final EditText monto;
    /**
     * The public constructor sets 10, and subclasses may pass another limit.
     */
    public final int digits;
    public boolean editing = false;

    public PhoneNumberFormatting(EditText phone, EditText monto) {
        this(phone, monto, 10);
    }

    protected PhoneNumberFormatting(EditText phone, EditText monto, int digits) {
        this.phone = phone;
        this.monto = monto;
        this.digits = digits;
    }

    /**
     * The digits grouped for display.
     */
    public String format(String d) {
        // "8095551234" gives "809-555-1234"; "80955" gives "809-55"; three digits or fewer come
        // back unchanged.
        if (d.length() > 6) return d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6);
        if (d.length() > 3) return d.substring(0, 3) + "-" + d.substring(3);
        return d;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below calls this watcher again; the flag stops the second pass.
        if (editing) return;
        editing = true;
        // Dashes, spaces and any other non-digits are stripped before regrouping.
        String d = s.toString().replaceAll("\\D", "");
        // Pasting 12 digits keeps only the first 10.
        if (d.length() > digits) d = d.substring(0, digits);
        String formatted = format(d);
        // Text that is already formatted is left alone, so the caret does not move.
        if (!formatted.equals(s.toString())) {
            phone.setText(formatted);
            // After a rewrite the caret goes to the end of the text.
            phone.setSelection(formatted.length());
        }
        editing = false;
        // Focus moves only while the phone field has focus, so filling the field from code while
        // focus is elsewhere does not move it.
        if (d.length() == digits && phone.hasFocus()) monto.requestFocus();
    }
}
