/*
 * Writes a coordinate pair as a small JSON file. Both values are stored as strings made by
 * String.valueOf; for example, lat 40.4 is written as "40.4".
 */
package com.valravex.app.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A point on the map sent as a location message: the file holds {"lat":"..","lng":".."}, which
 * MediaMessageView reads back.
 */
public class PointLocation {
  private double lat;
  private double lng;

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }

  public void saveFile(String path) throws IOException {
    JSONObject json = new JSONObject();
    try {
      json.put("lat", String.valueOf(lat));
      json.put("lng", String.valueOf(lng));
    } catch (JSONException e) {
      // Rethrown as an IOException so callers handle one exception type.
      throw new IOException(e.getMessage());
    }
    // Replaces any file already at path; the finally closes the stream even when the write fails.
    FileOutputStream out = new FileOutputStream(path);
    try {
      out.write(json.toString().getBytes("UTF-8"));
    } finally {
      out.close();
    }
  }
}
