/*
 * Lets Dagger's linker build and field-inject BaseIconFragmentDialog. attach resolves bindings for
 * the two interactors and for the members of DetailBasicIconFragmentDialog, and getDependencies
 * reports them. injectMembers copies the interactor instances into the dialog's fields, then hands
 * the dialog to the parent's members binding. attach must run before get or injectMembers, because
 * the binding fields are null until then.
 */
package com.valravex.app.ui.gallery.v2;

import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Properly injects {@code com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog} instances.
 */
public final class BaseIconFragmentDialog$$InjectAdapter extends Binding<BaseIconFragmentDialog> implements Provider<BaseIconFragmentDialog>, MembersInjector<BaseIconFragmentDialog> {
  private Binding<FindIconInteractor> mFindIconInteractor;
  private Binding<LoadIconImageInteractor> loadIconImageInteractor;
  private Binding<DetailBasicIconFragmentDialog> supertype;

  public BaseIconFragmentDialog$$InjectAdapter() {
    // Registers under both the provider key and the members key; the false argument marks the
    // binding as not a singleton, so each get builds a new dialog.
    super("com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog", "members/com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog", false, BaseIconFragmentDialog.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mFindIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", BaseIconFragmentDialog.class, getClass().getClassLoader());
    loadIconImageInteractor = (Binding<LoadIconImageInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.LoadIconImageInteractor", BaseIconFragmentDialog.class, getClass().getClassLoader());
    supertype = (Binding<DetailBasicIconFragmentDialog>) linker.requestBinding("members/com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog", BaseIconFragmentDialog.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFindIconInteractor);
    injectMembersBindings.add(loadIconImageInteractor);
    // All three are listed only as members-injection dependencies, because get builds the dialog
    // with its no-argument constructor.
    injectMembersBindings.add(supertype);
  }

  @Override
  public BaseIconFragmentDialog get() {
    BaseIconFragmentDialog result = new BaseIconFragmentDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseIconFragmentDialog object) {
    object.mFindIconInteractor = mFindIconInteractor.get();
    object.loadIconImageInteractor = loadIconImageInteractor.get();
    supertype.injectMembers(object);
  }

}
