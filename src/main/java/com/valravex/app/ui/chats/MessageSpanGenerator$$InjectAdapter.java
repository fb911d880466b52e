/*
 * Fills the two interactor fields of an existing MessageSpanGenerator from the Dagger object
 * graph. attach must resolve both bindings through the Linker before injectMembers reads them.
 */
package com.valravex.app.ui.chats;

import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class supporting {@link MessageSpanGenerator}.
 */
public final class MessageSpanGenerator$$InjectAdapter extends Binding<MessageSpanGenerator> implements MembersInjector<MessageSpanGenerator> {
  
  private Binding<LoadIconImageInteractor> mLoadIconInteractor;
  private Binding<FindIconInteractor> mfindIconInteractor;
  
  public MessageSpanGenerator$$InjectAdapter() {
    // The provide key is null and no Provider is implemented, so the graph can only inject
    // instances built elsewhere, as the MessageSpanGenerator constructor does with its own inject
    // call.
    super(null, "members/com.valravex.app.ui.chats.MessageSpanGenerator", NOT_SINGLETON, MessageSpanGenerator.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mLoadIconInteractor = (Binding<LoadIconImageInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.LoadIconImageInteractor", MessageSpanGenerator.class, getClass().getClassLoader());
    mfindIconInteractor = (Binding<FindIconInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.FindIconInteractor", MessageSpanGenerator.class, getClass().getClassLoader());
  }

  /**
   * Both bindings are listed only as member-injection needs, since the graph never constructs this
   * type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadIconInteractor);
    injectMembersBindings.add(mfindIconInteractor);
  }

  @Override public void injectMembers(MessageSpanGenerator object) {
    object.mLoadIconInteractor = mLoadIconInteractor.get();
    object.mfindIconInteractor = mfindIconInteractor.get();
  }

}
