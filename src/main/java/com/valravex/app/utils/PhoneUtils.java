/*
 * Builds a static table of ISO region codes and calling codes from libphonenumber when the class
 * loads. It filters country lists against that table and guesses the device's region from
 * telephony data or the locale. The guessed code is uppercase, like the table's first column, so
 * callers can look it up there directly.
 */
package com.valravex.app.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valravex.app.model.LocalizedCountry;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Countries a phone number can be registered from and the device's own country
 */
public class PhoneUtils {

    /**
     * One row per country with a phone prefix, ordered by ISO code: {ISO code, prefix}, e.g.
     * {"ES", "34"}
     */
    public static final String[][] COUNTRY_PREFIX = buildCountryPrefixes();

    private static String[][] buildCountryPrefixes() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // The TreeSet sorts the regions alphabetically, which gives the table its ISO-code order
        // and fixes the array size before filling.
        Set<String> regions = new TreeSet<String>(util.getSupportedRegions());
        String[][] result = new String[regions.size()][];
        int i = 0;
        for (String region : regions) {
            // Calling codes are stored as decimal text with no plus sign.
            result[i++] = new String[] { region, String.valueOf(util.getCountryCodeForRegion(region)) };
        }
        return result;
    }

    /**
     * The countries of the list that are in COUNTRY_PREFIX, in the list's order
     */
    public static List<LocalizedCountry> filterAllowedCountries(List<LocalizedCountry> countries) {
        List<LocalizedCountry> allowed = new ArrayList<LocalizedCountry>();
        for (LocalizedCountry country : countries) {
            // Each country is checked against the table in a linear scan, so the cost grows as
            // countries times rows. break stops at the first match, so each country is added at
            // most once.
            for (String[] row : COUNTRY_PREFIX) {
                if (row[0].equals(country.getIsoLetters())) {
                    allowed.add(country);
                    break;
                }
            }
        }
        return allowed;
    }

    /**
     * ISO code of the device's country (as COUNTRY_PREFIX's first column): the SIM's, else the
     * mobile network's, else the locale's; null when none is known
     */
    public static String getCountryPhoneCode(FragmentActivity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // Telephony codes come back in lower case. They are upper-cased with a fixed locale so the
        // result never depends on the user's language, and an empty result becomes null.
        return TextUtils.isEmpty(iso) ? null : iso.toUpperCase(Locale.US);
    }
}
