/*
 * Ties an edit text to a clear button. The constructor registers itself as the text's watcher and
 * the button's click listener and sets the button's first visibility. After that, afterTextChanged
 * keeps the button's visibility in step with the text length, and a click empties the text and
 * gives it focus.
 */
package com.rensatro.took;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button only while the edit text holds text, and empties it on a tap.
 */
public class ClearButtonBinder implements TextWatcher, View.OnClickListener {

    private final EditText editText;
    private final View clearButton;

    public ClearButtonBinder(EditText editText, View clearButton) {
        this.editText = editText;
        this.clearButton = clearButton;
        editText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Setting empty text fires afterTextChanged, which then hides the button.
        editText.setText("");
        editText.requestFocus();
    }
}
