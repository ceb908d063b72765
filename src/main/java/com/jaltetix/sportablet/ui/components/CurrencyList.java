/*
 * Spinner listing the codes from Currencies, one per row in the platform's simple spinner layouts;
 * setCurrency selects a code by looking up its row in the adapter.
 */
package com.jaltetix.sportablet.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import currency.Currencies;

public class CurrencyList extends Spinner {
    ArrayAdapter adapter;

    public CurrencyList(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = Currencies.getCodes();
        adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

   public final void setCurrency(String currency) {
        // Matches by equals against the adapter's code strings.
        int pos = adapter.getPosition(currency);
        setSelection(pos);
    }
}
