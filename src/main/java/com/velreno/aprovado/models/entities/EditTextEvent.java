/*
 * Watches one EditText's text and, after each change, removes the error mark set on that same
 * field; only afterTextChanged does any work.
 */
package com.velreno.aprovado.models.entities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the validation error of the watched field as soon as the user types into it again.
 */
public class EditTextEvent implements TextWatcher {

    private final EditText editText;

    /**
     * Attach the instance to the same field given here, or it clears another view's error.
     */
    public EditTextEvent(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only typed text clears the error; emptying the field keeps it, so a required-field
        // message stays until something is written.
        if (s != null && s.length() > 0 && editText.getError() != null) {
            editText.setError(null);
        }
    }
}
