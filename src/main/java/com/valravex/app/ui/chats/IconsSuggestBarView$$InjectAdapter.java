package com.valravex.app.ui.chats;

import com.valravex.app.icons.interactors.GetSuggestedIconsInteractor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing injection of members to {@code @Inject} constructors and fields plus
 * injection of superclass fields.
 */
public final class IconsSuggestBarView$$InjectAdapter extends Binding<IconsSuggestBarView> implements MembersInjector<IconsSuggestBarView> {
  /**
   * Resolved in attach from the object graph; until then it is null and injectMembers would fail.
   */
  private Binding<GetSuggestedIconsInteractor> mInteractor;

  public IconsSuggestBarView$$InjectAdapter() {
    // Registered under a members-only key with no provider, so the view is not built by the graph,
    // only populated by inject(this).
    super(null, "members/com.valravex.app.ui.chats.IconsSuggestBarView", false, com.valravex.app.ui.chats.IconsSuggestBarView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    mInteractor = (Binding<GetSuggestedIconsInteractor>) linker.requestBinding("com.valravex.app.icons.interactors.GetSuggestedIconsInteractor", com.valravex.app.ui.chats.IconsSuggestBarView.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInteractor);
  }

  /**
   * Inject members onto {@code object}. This should only be invoked after
   * the dependencies of {@code object} have themselves been injected.
   */
  @Override public void injectMembers(IconsSuggestBarView object) {
    object.mInteractor = mInteractor.get();
  }
}
