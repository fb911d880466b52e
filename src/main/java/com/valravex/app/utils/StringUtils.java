/*
 * Static helpers of two unrelated kinds: accent and symbol stripping for search text, and
 * rewriting a date from the displayed pattern into the server's pattern. They share no state.
 */
package com.valravex.app.utils;

import com.valravex.app.R;
import com.valravex.app.server.api.ApiConstants;
import com.torravio.android.utils.state.ContextManager;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Text normalisation for searches and date conversion for the server
 */
public class StringUtils {

    /**
     * The text without its diacritics: "Peña Ávila" gives "Pena Avila"
     */
    public static String removeAccents(String text) {
        // NFD splits a letter such as é into a base letter plus a combining mark, and the regex
        // then removes only the marks.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The text without diacritics and without anything that is not a letter, digit or space:
     * "josé (casa)" gives "jose casa"
     */
    public static String removeSpecialCharacters(String text) {
        // Accents go first so accented letters survive as plain letters. Punctuation and symbols
        // are then dropped while spaces stay, so a run of removed characters can leave double
        // spaces.
        return removeAccents(text).replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    /**
     * Turns a date written as the app shows it (R.string.date_format) into the server's format
     * (ApiConstants.SERVER_DATE_FORMAT). A text that is not such a date is returned as it is.
     */
    public static String convertDateToServerFormat(String date) {
        // Both formats are built on each call with the default locale.
        SimpleDateFormat appFormat =
                new SimpleDateFormat(ContextManager.get().getString(R.string.date_format));
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing; for example, day 32 turns into a day of the next month.
            return new SimpleDateFormat(ApiConstants.SERVER_DATE_FORMAT).format(appFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
