/*
 * Loads the bundled icons.json asset once into a shared instance and exposes its entries as Icon
 * objects keyed by icon id. The constructor first reads and parses the asset into iconsList. It
 * then converts each entry with getBasicIcon, choosing the keyword for the device's country. A
 * missing asset or JSON that cannot be parsed leaves the list empty instead of throwing.
 */
package com.valravex.app.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BasicIcons {

    /**
     * The normal type is represented by null rather than by a string.
     */
    public static final String TYPE_NORMAL = null;
    public static final String TYPE_AUDIO = "audio";

    private static volatile BasicIcons uniqueInstance;
    private List<BasicIcon> iconsList = new ArrayList<BasicIcon>();

    public Map<String, Icon> icons;

    private BasicIcons(Context context) {

        readFromAssets(context);
        // Built after readFromAssets because that call replaces iconsList. LinkedHashMap keeps
        // file order, and a repeated id overwrites the earlier Icon while keeping its first
        // position.
        icons = new LinkedHashMap<String, Icon>();

        for (BasicIcon bIcon : iconsList) {
            icons.put(bIcon.getBasicIcon()
                    .getIconId(), bIcon.getBasicIcon());
        }
    }

    /**
     * synchronized makes concurrent first calls create only one instance. Any context passed after
     * that first call is ignored.
     */
    public static synchronized BasicIcons getInstance(Context context) {

        if (uniqueInstance == null) {
            uniqueInstance = new BasicIcons(context);
        }

        return uniqueInstance;
    }

    private void readFromAssets(Context context) {

        InputStream is = null;
        try {
            is = context.getAssets()
                    .open("icons.json");
        } catch (IOException e1) {
            e1.printStackTrace();
            iconsList = new ArrayList<BasicIcons.BasicIcon>();
            return;
        }
        // Copies the stream one byte at a time. If reading fails partway, whatever was read so far
        // is still parsed below.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int ctr;

        try {

            ctr = is.read();

            while (ctr != -1) {

                baos.write(ctr);
                ctr = is.read();
            }

            is.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        Log.v("Text Data", baos.toString());

        try {
            Type collectionType = new TypeToken<List<BasicIcon>>() {
            }.getType();
            iconsList = new Gson().fromJson(baos.toString(), collectionType);
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, the list falls back to empty so the constructor still builds an
            // empty map.
            iconsList = new ArrayList<BasicIcons.BasicIcon>();
        }

    }

    private class BasicIcon {

        public String id;
        public String keyword_en;
        public String keyword_es;
        public String keyword_fr;
        public String keyword_pt;
        public String artist;
        public String filename;
        public String sound_filename = null;

        /**
         * Each icon is marked public, active and not trending, and its only keyword is the chosen
         * one. Audio is set only when a sound file name is present.
         */
        public Icon getBasicIcon() {

            Icon icon = new Icon();
            icon.setIconId(id);
            icon.setPublic(true);
            icon.setActive(true);
            icon.setTrending(false);
            icon.setAuthorName(artist);
            icon.addKeyword(selKeyword());
            icon.setImage(filename);

            if (!TextUtils.isEmpty(sound_filename)) {
                icon.setAudio(sound_filename);
            }


            return icon;
        }

        /**
         * Chooses by country, not language: es_ES gives keyword_es, but es_MX, fr_CA and pt_BR
         * fall back to keyword_en, as does an empty country.
         */
        private String selKeyword() {

            Locale locale = Locale.getDefault();
            String country = locale.getCountry().toUpperCase();

            if (!TextUtils.isEmpty(country)) {
                if (country.equals("ES")) { // ESPAÑA
                    return keyword_es;
                } else if (country.equals("FR")) { // FRANCIA
                    return keyword_fr;
                } else if (country.equals("PT")) { // PORTUGAL
                    return keyword_pt;
                }
            }

            return keyword_en;
        }
    }

}
