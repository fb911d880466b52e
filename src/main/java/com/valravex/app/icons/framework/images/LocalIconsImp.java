/*
 * Reads a JSON asset named by the injected file name, parses it with Gson into BasicIcon objects
 * and caches the list in memory. The first successful load also sets a preference flag, and
 * isLoaded reports that flag rather than the in-memory list.
 */
package com.valravex.app.icons.framework.images;

import com.valravex.app.icons.framework.model.BasicIcon;
import com.valravex.app.managers.PreferencesManager;
import com.torravio.android.utils.io.StreamUtils;
import com.torravio.android.utils.state.ContextManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LocalIconsImp implements LocalIcons {

    private String configFileName;
    private List<BasicIcon> icons;


    @Inject
    public LocalIconsImp(final String configFileName) {
        this.configFileName = configFileName;
    }


    @Override
    public void loadFromLocalFolder() {
        // Only the first call reads the asset. Later calls keep the cached list, even when a
        // failed read left it empty.
        if (icons == null) {
            try {
                String json = loadConfigFileFromAssets();
                icons = parseJson(json);
                PreferencesManager.setBasicIconsLoaded(true);
            } catch (IOException e) {
                // On a read error the list is empty rather than null, and the preference flag is
                // left as it was.
                icons = new ArrayList<>();
            }
        }
    }


    private List<BasicIcon> parseJson(String json) {
        Type collectionType = new TypeToken<ArrayList<BasicIcon>>() {
        }.getType();
        return new Gson().fromJson(json, collectionType);
    }


    private String loadConfigFileFromAssets() throws IOException {
        InputStream is = ContextManager.get().getAssets().open(configFileName);
        return StreamUtils.inputStreamToString(is);
    }


    @Override
    public List<BasicIcon> getIcons() {
        return icons;
    }


    @Override
    public boolean isLoaded() {
        return PreferencesManager.areBasicIconsLoaded();
    }

}
