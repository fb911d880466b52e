/*
 * Lowercases the keyword, splits each accented letter into a base letter and a combining mark with
 * NFD, then deletes the marks: "Canción" becomes "canción", then "cancio" + U+0301 + "n", then
 * "cancion".
 */
package com.valravex.app.icons.framework.images;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Gives the form of a keyword used for searching: lower case and without accents, so "Canción"
 * and "cancion" find the same icons. A null keyword stays null.
 */
public class IconKeywordSimplifier {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    public String simplify(String keyword) {
        if (keyword == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(keyword.toLowerCase(), Normalizer.Form.NFD);
        return DIACRITICS.matcher(decomposed).replaceAll("");
    }
}
