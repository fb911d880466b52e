/*
 * Supplies SuggestedIconRepositoryImp to the Dagger 1 object graph. attach looks up the basic
 * icons loader, IconsDAO, LanguageManager and SuggestCache bindings through the linker,
 * getDependencies reports all four so the graph can link them, and get calls the injectable
 * constructor with their values. attach must come before get, since the binding fields are null
 * until it runs.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.framework.cache.SuggestCache;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SuggestedIconRepositoryImp$$InjectAdapter extends Binding<SuggestedIconRepositoryImp> implements Provider<SuggestedIconRepositoryImp> {
    private Binding<IconsDAO> iconsDAO;
    private Binding<LanguageManager> languageManager;
    private Binding<BasicIconsLocalLoader> loader;
    private Binding<SuggestCache> suggestCache;

    public SuggestedIconRepositoryImp$$InjectAdapter() {
        // The keys are the fully qualified class name and its "members/" form; false marks the
        // binding as not a singleton.
        super("com.valravex.app.icons.domain.persistence.SuggestedIconRepositoryImp", "members/com.valravex.app.icons.domain.persistence.SuggestedIconRepositoryImp", false, SuggestedIconRepositoryImp.class);
    }

    public void attach(Linker linker) {
        this.loader = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.BasicIconsLocalLoader", SuggestedIconRepositoryImp.class, getClass().getClassLoader());
        this.iconsDAO = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.IconsDAO", SuggestedIconRepositoryImp.class, getClass().getClassLoader());
        this.languageManager = (Binding) linker.requestBinding("com.valravex.app.icons.domain.persistence.LanguageManager", SuggestedIconRepositoryImp.class, getClass().getClassLoader());
        this.suggestCache = (Binding) linker.requestBinding("com.valravex.app.icons.framework.cache.SuggestCache", SuggestedIconRepositoryImp.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.loader);
        getBindings.add(this.iconsDAO);
        getBindings.add(this.languageManager);
        getBindings.add(this.suggestCache);
    }

    public SuggestedIconRepositoryImp get() {
        // Arguments go in constructor order: loader, DAO, language manager, cache; each call
        // builds a new repository.
        SuggestedIconRepositoryImp result = new SuggestedIconRepositoryImp(this.loader.get(), this.iconsDAO.get(), this.languageManager.get(), this.suggestCache.get());
        return result;
    }
}
