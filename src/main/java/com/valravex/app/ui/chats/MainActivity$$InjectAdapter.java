/*
 * Binds MainActivity for the Dagger object graph. attach resolves the interactor binding and the
 * NotificationMenuActivity members binding through the Linker, and getDependencies reports both as
 * member-injection needs. injectMembers fills this class's field, then hands the object to the
 * superclass binding. get builds an instance with the no-argument constructor and injects it, so
 * attach must run before get or injectMembers.
 */
package com.valravex.app.ui.chats;

import com.valravex.app.icons.interactors.PreloadBasicIconsInteractor;
import com.valravex.app.ui.NotificationMenuActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class supporting {@link MainActivity}.
 */
public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  
  private Binding<PreloadBasicIconsInteractor> mPreloadBasicIconsInteractor;
  private Binding<NotificationMenuActivity> supertype;
  
  public MainActivity$$InjectAdapter() {
    // Registers both a provide key and a members key, so the graph can create the activity or
    // inject an existing instance; NOT_SINGLETON makes each get return a new object.
    super("com.valravex.app.ui.chats.MainActivity", "members/com.valravex.app.ui.chats.MainActivity", NOT_SINGLETON, MainActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mPreloadBasicIconsInteractor = (Binding<PreloadBasicIconsInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.PreloadBasicIconsInteractor", MainActivity.class, getClass().getClassLoader());
    supertype = (Binding<NotificationMenuActivity>) linker.requestBinding("members/com.valravex.app.ui.NotificationMenuActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPreloadBasicIconsInteractor);
    injectMembersBindings.add(supertype);
  }

  @Override public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MainActivity object) {
    object.mPreloadBasicIconsInteractor = mPreloadBasicIconsInteractor.get();
    supertype.injectMembers(object);
  }

}
