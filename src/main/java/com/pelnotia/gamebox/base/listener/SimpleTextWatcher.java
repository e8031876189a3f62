/*
 * Leaves beforeTextChanged and onTextChanged empty, so a subclass implements only
 * afterTextChanged, which stays abstract.
 */
package com.pelnotia.gamebox.base.listener;

import android.text.TextWatcher;

/**
 * A TextWatcher for those who only want the text after it changed.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
