package com.solrinex.app.helper;

import android.widget.EditText;

/**
 * Formats a Haitian number as it is typed (3412-3456, 8 digits at most, without the +509 prefix).
 * Once the number is complete, focus moves to the amount field.
 */
public class PhoneNumberFormattingHaiti extends PhoneNumberFormatting {

    public PhoneNumberFormattingHaiti(EditText phone, EditText monto) {
        super(phone, monto, 8);
    }

    @Override
    public String format(String d) {
        if (d.length() > 4) return d.substring(0, 4) + "-" + d.substring(4);
        return d;
    }
}
