/*
 * Supplies LanguageManager to the Dagger 1 graph: attach looks up the LanguageProvider binding,
 * getDependencies reports it, and get wraps the provider's value in a new LanguageManager. attach
 * must run before get, which reads the provider field.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.framework.LanguageProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LanguageManager$$InjectAdapter extends Binding<LanguageManager> implements Provider<LanguageManager> {
    private Binding<LanguageProvider> provider;

    public LanguageManager$$InjectAdapter() {
        super("com.valravex.app.icons.domain.persistence.LanguageManager", "members/com.valravex.app.icons.domain.persistence.LanguageManager", false, LanguageManager.class);
    }

    public void attach(Linker linker) {
        this.provider = (Binding) linker.requestBinding("com.valravex.app.icons.framework.LanguageProvider", LanguageManager.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.provider);
    }

    public LanguageManager get() {
        // A new manager on each call; the binding is not marked singleton.
        LanguageManager result = new LanguageManager(this.provider.get());
        return result;
    }
}
