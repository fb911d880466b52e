/*
 * Supplies IconsRepositoryImp to the Dagger 1 object graph: attach looks up bindings for the basic
 * icons loader, IconsDAO and LanguageManager, getDependencies reports those three, and get passes
 * their values to the injectable constructor. attach has to run before get, because the binding
 * fields stay null until then.
 */
package com.valravex.app.icons.domain.persistence;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class IconsRepositoryImp$$InjectAdapter extends Binding<IconsRepositoryImp>
        implements Provider<IconsRepositoryImp> {
    private Binding<IconsDAO> iconsDAO;
    private Binding<LanguageManager> languageManager;
    private Binding<BasicIconsLocalLoader> loader;

    public IconsRepositoryImp$$InjectAdapter() {
        // The keys are the fully qualified class name and its "members/" form; false marks the
        // binding as not a singleton.
        super("com.valravex.app.icons.domain.persistence.IconsRepositoryImp", "members/com.valravex.app.icons.domain.persistence.IconsRepositoryImp", false, IconsRepositoryImp.class);
    }

    public void attach(Linker linker) {
        this.loader = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", IconsRepositoryImp.class, getClass().getClassLoader());
        this.iconsDAO = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsDAO", IconsRepositoryImp.class, getClass().getClassLoader());
        this.languageManager = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.LanguageManager", IconsRepositoryImp.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.loader);
        getBindings.add(this.iconsDAO);
        getBindings.add(this.languageManager);
    }

    public IconsRepositoryImp get() {
        // Each call builds a new repository from whatever the three bindings supply.
        IconsRepositoryImp result = new IconsRepositoryImp(this.loader.get(), this.iconsDAO.get(), this.languageManager.get());
        return result;
    }
}
