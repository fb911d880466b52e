/*
 * Dagger member-injection binding that fills SocialNotificationYourockContactAdapter's
 * FindIconInteractor field. The linker calls attach to resolve the interactor's binding, and
 * getDependencies reports it as a member-injection dependency. injectMembers then copies the
 * resolved instance into the adapter's package-visible field, so it works only after attach.
 */
package com.valravex.app.adapters;

import com.valravex.app.icons.interactors.FindIconInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SocialNotificationYourockContactAdapter$$InjectAdapter
    extends Binding<SocialNotificationYourockContactAdapter>
    implements MembersInjector<SocialNotificationYourockContactAdapter> {
  private Binding<FindIconInteractor> mFindIconInteractor;

  public SocialNotificationYourockContactAdapter$$InjectAdapter() {
    // A null provide key with the members/ key means this binding injects fields of existing
    // adapters and is never used to construct one. The false argument marks it as not a singleton.
    super(null, "members/com.valravex.app.adapters.SocialNotificationYourockContactAdapter", false,
        SocialNotificationYourockContactAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    mFindIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding(
        "com.valravex.app.icons.interactors.FindIconInteractor",
        SocialNotificationYourockContactAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFindIconInteractor);
  }

  @Override
  public void injectMembers(SocialNotificationYourockContactAdapter object) {
    // Each call asks the interactor's own binding for an instance, so its scope decides whether
    // adapters share one.
    object.mFindIconInteractor = mFindIconInteractor.get();
  }
}
