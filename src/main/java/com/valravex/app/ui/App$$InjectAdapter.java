/*
 * Dagger binding that creates an App and fills its two cache fields. attach asks the Linker for
 * bindings by the WeakMemoryCache and DiskCache keys, and getDependencies reports both as
 * members-injection dependencies. injectMembers copies each binding's get() result into App's
 * mMemoryCache and mDiskCache. attach must run before get or injectMembers, because both binding
 * fields are null until then.
 */
package com.valravex.app.ui;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link App}'s members.
 */
public final class App$$InjectAdapter extends Binding<App> implements Provider<App>, MembersInjector<App> {
    private Binding<WeakMemoryCache> mMemoryCache;
    private Binding<DiskCache> mDiskCache;

    public App$$InjectAdapter() {
        // The first key provides App, the second injects its members, and false marks the binding
        // as not a singleton.
        super("com.valravex.app.ui.App", "members/com.valravex.app.ui.App", false, App.class);
    }

    @Override public void attach(Linker linker) {
        mMemoryCache = (Binding<WeakMemoryCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache", App.class, getClass().getClassLoader());
        mDiskCache = (Binding<DiskCache>) linker.requestBinding("com.nostra13.universalimageloader.cache.disc.DiskCache", App.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mMemoryCache);
        injectMembersBindings.add(mDiskCache);
    }

    @Override public App get() {
        // A new App from its no-arg constructor, with members filled in before it is returned.
        App result = new App();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(App object) {
        object.mMemoryCache = mMemoryCache.get();
        object.mDiskCache = mDiskCache.get();
    }
}
