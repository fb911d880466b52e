/*
 * A media store for tests. add records a file with its MIME type and returns a content Uri whose
 * number is the file's 1-based position. query, getType and openFile all map a Uri back through
 * that number to give the path, the type or an open descriptor. call lets a scan request register
 * a file by its path.
 */
package com.valravex.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store, as a gallery app hands its picks to the app: a content Uri whose
 * provider gives the type, the file's path (the DATA column) and its bytes. Robolectric has none,
 * so a test installs this one and adds the files it made.
 */
public class DeviceMedia extends ContentProvider {

  /**
   * files and types are parallel lists: index i of one belongs with index i of the other.
   */
  private final List<File> files = new ArrayList<>();
  private final List<String> types = new ArrayList<>();

  /** Installs an empty media store. */
  public static DeviceMedia install() {
    DeviceMedia media = new DeviceMedia();
    ProviderInfo info = new ProviderInfo();
    info.authority = MediaStore.AUTHORITY;
    media.attachInfo(RuntimeEnvironment.getApplication(), info);
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    return media;
  }

  /** Adds a file of the given type; returns its Uri as a gallery returns it. */
  public Uri add(File file, String type) {
    files.add(file);
    types.add(type);
    Uri base = type.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        : type.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // The id is the list size after adding, so the first file ends in /1 and the second in /2.
    return ContentUris.withAppendedId(base, files.size());
  }

  private int index(Uri uri) throws FileNotFoundException {
    // Only the number is used, not the collection, so images .../1 and video .../1 reach the same
    // file. 0, or a number past the list, throws FileNotFoundException.
    int i = (int) ContentUris.parseId(uri) - 1;
    if (i < 0 || i >= files.size()) {
      throw new FileNotFoundException(uri.toString());
    }
    return i;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(projection);
    try {
      int i = index(uri);
      MatrixCursor.RowBuilder row = cursor.newRow();
      for (String column : projection) {
        if (column.equals(MediaStore.MediaColumns.DATA)) {
          row.add(files.get(i).getAbsolutePath());
        } else if (column.equals(MediaStore.MediaColumns._ID)) {
          // ORIENTATION is always 0, so every picture reads as upright; unknown columns get null.
          row.add(i + 1);
        } else if (column.equals(MediaStore.Images.ImageColumns.ORIENTATION)) {
          row.add(0);
        } else {
          row.add(null);
        }
      }
    } catch (FileNotFoundException e) {
      // no such media: no rows
    }
    return cursor;
  }

  @Override public String getType(Uri uri) {
    try {
      return types.get(index(uri));
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The mode string is parsed by ParcelFileDescriptor.parseMode; an unknown Uri throws
    // FileNotFoundException from index.
    return ParcelFileDescriptor.open(files.get(index(uri)), ParcelFileDescriptor.parseMode(mode));
  }

  /** The media scanner's call: a file the app names (e.g. a camera's output) gets a content Uri. */
  @Override public Bundle call(String method, String arg, Bundle extras) {
    Bundle out = new Bundle();
    if ("scan_file".equals(method)) {
      // Whatever the file's name, it is registered as image/jpeg; any other method gets an empty
      // Bundle.
      out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg), "image/jpeg"));
    }
    return out;
  }

  @Override public boolean onCreate() {
    return true;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
