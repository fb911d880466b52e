/*
 * Dagger binding that builds SharePrivateIcons and fills its two injected fields. The linker must
 * call attach first to resolve the data-source and server bindings by key, because get and
 * injectMembers both dereference them. The object is built with its no-argument constructor and
 * the fields are set afterwards, so both count as members dependencies rather than constructor
 * ones.
 */
package com.valravex.app.icons.framework;

import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.server.IconsServer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SharePrivateIcons$$InjectAdapter extends Binding<SharePrivateIcons> implements Provider<SharePrivateIcons>, MembersInjector<SharePrivateIcons> {
  private Binding<IconsDataSource> iconsDataSource;
  private Binding<IconsServer> iconsServer;

  public SharePrivateIcons$$InjectAdapter() {
    // Registers under both the provide key and the members key; the false flag leaves it unscoped,
    // so each get call builds a new object.
    super("com.valravex.app.icons.framework.SharePrivateIcons", "members/com.valravex.app.icons.framework.SharePrivateIcons", false, SharePrivateIcons.class);
  }

  @Override public void attach(Linker linker) {
    iconsDataSource = (Binding<IconsDataSource>) linker.requestBinding("com.valravex.app.icons.framework.persistence.IconsDataSource", SharePrivateIcons.class, getClass().getClassLoader());
    iconsServer = (Binding<IconsServer>) linker.requestBinding("com.valravex.app.icons.framework.server.IconsServer", SharePrivateIcons.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(iconsDataSource);
    injectMembersBindings.add(iconsServer);
  }

  @Override public SharePrivateIcons get() {
    SharePrivateIcons result = new SharePrivateIcons();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SharePrivateIcons object) {
    // Each field takes whatever instance its binding yields at the moment of injection.
    object.iconsDataSource = iconsDataSource.get();
    object.iconsServer = iconsServer.get();
  }

}
