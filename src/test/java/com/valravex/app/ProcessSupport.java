package com.valravex.app;

import com.valravex.app.ui.gallery.CreateNewIconFragmentDialog;

import java.lang.reflect.Field;

/**
 * The app's statics that the shared resets leave, put back as a new process has them: the open
 * create-icon dialog.
 */
public final class ProcessSupport {

  private ProcessSupport() {
  }

  public static void reset() throws Exception {
    set(CreateNewIconFragmentDialog.class, "instance", null);
  }

  private static void set(Class<?> cls, String name, Object value) throws Exception {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
