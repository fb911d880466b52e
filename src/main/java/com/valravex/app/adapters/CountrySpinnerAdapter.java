/*
 * ArrayAdapter over LocalizedCountry that uses the platform spinner layouts. It applies the font
 * to each row after the superclass has built or recycled it. Row text comes from the superclass,
 * which uses each item's toString. Subclasses choose another font through the protected
 * constructor.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valravex.app.model.LocalizedCountry;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.List;

/**
 * Country spinner of the sign-up wizard: each row shows "Name (+prefix)" in the font of the
 * screen's fields, and the selected item is the LocalizedCountry itself.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<LocalizedCountry> {

    private final String mFont;

    public CountrySpinnerAdapter(Context context, List<LocalizedCountry> countries) {
        this(context, countries, "fonts/Lato-Light.ttf");
    }

    protected CountrySpinnerAdapter(Context context, List<LocalizedCountry> countries, String font) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFont = font;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast holds because simple_spinner_item is a single TextView.
        TypefaceUtils.setTypeface((TextView) view, mFont);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Drop-down rows use a different layout and are built by a separate call, so they need the
        // font applied too.
        TypefaceUtils.setTypeface((TextView) view, mFont);
        return view;
    }
}
