/*
 * A gallery pick has two steps: the caller starts an activity with createGetContentIntent, then
 * passes the Uri it gets back to getPath. getPath resolves the Uri in a fixed order: a file Uri
 * gives its path directly, a media-documents Uri is mapped by its id to a row of the matching
 * MediaStore table, and any other content Uri is queried as it stands. getDataColumn runs that
 * query and reads the first row's DATA column.
 */
package com.torravio.android.utils.gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Picking media from the gallery: the intent that opens it and the file path of what it returns
 */
public class PickMediaFromGallery {

  /**
   * Authority of the documents provider that fronts the MediaStore; only its document Uris are
   * mapped back to MediaStore rows.
   */
  private static final String MEDIA_DOCUMENTS_AUTHORITY = "com.android.providers.media.documents";

  /**
   * Intent that lets the user pick an openable file of the given MIME type (e.g. "video/mp4")
   */
  public static Intent createGetContentIntent(String mimeType) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType(mimeType);
    // CATEGORY_OPENABLE limits the choice to items that can be opened as a stream.
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    return intent;
  }

  /**
   * File path on the device of the media a gallery returned: the path of a file Uri, or the data
   * column the MediaStore keeps for a content Uri (a 4.4 media document included). Null when the
   * provider keeps no file path.
   */
  @SuppressLint("NewApi")
  public static String getPath(Context context, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    // Checked before the plain content case, because a document Uri is also a content Uri; this
    // way it is mapped to its MediaStore row instead of being queried as it stands.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && DocumentsContract.isDocumentUri(context, uri)
        && MEDIA_DOCUMENTS_AUTHORITY.equals(uri.getAuthority())) {
      // The document id is "type:id", e.g. "video:42"
      String[] split = DocumentsContract.getDocumentId(uri).split(":");
      Uri contentUri;
      if ("image".equals(split[0])) {
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      } else if ("video".equals(split[0])) {
        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      } else {
        // Any type other than image or video, e.g. "audio", is looked up in the audio table.
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      }
      // Selects the row whose _ID equals the part after the colon, e.g. 42 for "video:42".
      return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
          new String[] { split[1] });
    }
    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
      return getDataColumn(context, uri, null, null);
    }
    // Any other scheme, e.g. http, has no local path.
    return null;
  }

  private static String getDataColumn(Context context, Uri uri, String selection,
      String[] selectionArgs) {
    String[] projection = { MediaStore.MediaColumns.DATA };
    Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
        null);
    // A null cursor is treated like an empty result.
    if (cursor == null) {
      return null;
    }
    try {
      if (cursor.moveToFirst()) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA column.
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
      }
      return null;
    } finally {
      cursor.close();
    }
  }
}
