package com.calvafen.mobile.consumer.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the digits of a card number field in fours ("4111 1111 1111 1111"); any other character
 * typed is dropped. Readers strip the spaces again.
 */
public class CardNumberFormatWatcher implements TextWatcher {
    /**
     * True only while this watcher replaces the text itself.
     */
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                // A space comes before the 5th, 9th and 13th digits, and so on, with no length
                // limit. For example "41111" becomes "4111 1".
                if (digits > 0 && digits % 4 == 0) {
                    formatted.append(' ');
                }
                formatted.append(c);
                digits++;
            }
        }
        // Text that is already in the formatted form is left unchanged.
        if (!formatted.toString().equals(s.toString())) {
            // Replacing the text calls this watcher again; the flag stops that nested pass.
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
