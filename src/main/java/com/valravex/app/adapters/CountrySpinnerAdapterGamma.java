/*
 * Same spinner as its parent; it differs only in the font asset path it hands to the protected
 * constructor, and all row building is inherited.
 */
package com.valravex.app.adapters;

import android.content.Context;

import com.valravex.app.model.LocalizedCountry;

import java.util.List;

/**
 * Country spinner of the current phone screen (v2 sign-up); it writes the countries in the
 * regular font that screen uses for the phone number.
 */
public class CountrySpinnerAdapterGamma extends CountrySpinnerAdapter {

    public CountrySpinnerAdapterGamma(Context context, List<LocalizedCountry> countries) {
        super(context, countries, "fonts/Lato-Regular.ttf");
    }
}
