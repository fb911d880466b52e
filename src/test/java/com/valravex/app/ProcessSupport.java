/*
 * Puts back, by reflection, static state the app has in a new process once the shared resets have
 * run. reset empties the create-icon dialog's instance, drops listed animations and gives the icon
 * stores inside the ApiGallery and ApiProfile DAOs the database DbManager.getDb opens, while
 * keeping DbManager's singleton as it found it. iconsSaved belongs before the shared reset and
 * polls thread stacks until no IconsDAOImpl code is running.
 */
package com.valravex.app;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.managers.DbManager;
import com.valravex.app.server.api.calls.ApiGallery;
import com.valravex.app.server.api.calls.ApiProfile;
import com.valravex.app.ui.gallery.CreateNewIconFragmentDialog;

import java.lang.reflect.Field;

/**
 * The app's statics that the shared resets leave, put back as a new process has them: the open
 * create-icon dialog, the database the gallery's and profile's static icon stores opened (the shared
 * reset closed it), and the animations an earlier test left running on the main thread (their
 * frames went with its looper, and while they are listed no new animation gets a frame).
 */
public final class ProcessSupport {

  private ProcessSupport() {
  }

  public static void reset() throws Exception {
    setField(CreateNewIconFragmentDialog.class, null, "instance", null);
    ValueAnimator.clearAllAnimations();
    // Read first and written back last, so any change DbManager.getDb makes to this static while
    // opening the database is undone.
    Object manager = field(DbManager.class, null, "sDbManager"); // left as the shared reset left it
    for (Object dao : new Object[] {field(ApiGallery.class, null, "iconsDAO"), field(ApiProfile.class, null, "ICONS_DAO")}) {
      // Only fields the DAO's own class declares are searched; each one holding an object with a
      // declared db field is treated as a store.
      for (Field store : dao.getClass().getDeclaredFields()) {
        store.setAccessible(true);
        Object ds = store.get(dao);
        if (ds != null && hasDb(ds)) {
          Field db = ds.getClass().getDeclaredField("db");
          db.setAccessible(true);
          db.set(ds, DbManager.getDb()); // as a new store opens it
        }
      }
    }
    setField(DbManager.class, null, "sDbManager", manager);
  }

  /**
   * Waits until the app's background saves of icons ended, as they do before a process ends: the
   * shared reset closes the database under them.
   */
  public static void iconsSaved() throws Exception {
    TestBackend.waitFor(() -> {
      // Done only if no thread is in IconsDAOImpl code both before and after the pause.
      if (saving()) {
        return false;
      }
      Thread.sleep(100); // a save thread just started may not have reached its work yet
      return !saving();
    });
  }

  private static boolean saving() {
    // Any frame of any live thread whose class name starts with IconsDAOImpl's name counts,
    // including its nested and anonymous classes.
    return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
        .anyMatch(f -> f.getClassName().startsWith(IconsDAOImpl.class.getName())));
  }

  private static boolean hasDb(Object o) {
    for (Field f : o.getClass().getDeclaredFields()) {
      if (f.getName().equals("db")) {
        return true;
      }
    }
    return false;
  }

  /** The value of a field of the owner, or of a static field of cls when the owner is null. */
  public static Object field(Class<?> cls, Object owner, String name) throws Exception {
    // With an owner, cls is ignored and the owner's runtime class is searched; only that class's
    // own declared fields are found, otherwise NoSuchFieldException is thrown.
    Field f = (owner == null ? cls : owner.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /** Sets a field as {@link #field} finds it; returns its old value. */
  public static Object setField(Class<?> cls, Object owner, String name, Object value) throws Exception {
    Field f = (owner == null ? cls : owner.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    Object old = f.get(owner);
    f.set(owner, value);
    return old;
  }
}
