package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.images.IconImageProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation, used by the generated
 * injectors that create instances of the target type.
 */
public final class LoadIconImageInteractorImpl$$InjectAdapter extends Binding<LoadIconImageInteractorImpl> implements Provider<LoadIconImageInteractorImpl> {
  private Binding<IconImageProvider> provider;

  public LoadIconImageInteractorImpl$$InjectAdapter() {
    // Arguments are the provision key, the "members/" key, and false for a non-singleton binding.
    super("com.valravex.app.icons.interactors.LoadIconImageInteractorImpl", "members/com.valravex.app.icons.interactors.LoadIconImageInteractorImpl", false, LoadIconImageInteractorImpl.class);
  }

  /**
   * Attach string representations of the bindings to the linker. The
   * linker may later link the bindings in this adapter to concrete
   * instances.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // This is the only dependency. The key must match the IconImageProvider binding key exactly.
    provider = (Binding<IconImageProvider>) linker.requestBinding("com.valravex.app.icons.domain.images.IconImageProvider", LoadIconImageInteractorImpl.class, getClass().getClassLoader());
  }

  /**
   * This method should enumerate all of this adapter's injectable
   * dependencies.
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // No members binding is listed, because nothing beyond the constructor is injected.
    getBindings.add(provider);
  }

  /**
   * Returns a new, fully injected instance.
   *
   * <p>This method assumes that all of the required
   * {@link #attach(Linker) dependencies} are ready for use.
   */
  @Override
  public LoadIconImageInteractorImpl get() {
    // There is no injectMembers step, since neither this class nor its superclass has @Inject
    // fields.
    LoadIconImageInteractorImpl result = new LoadIconImageInteractorImpl(provider.get());
    return result;
  }

}
