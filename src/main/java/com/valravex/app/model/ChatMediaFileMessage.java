/*
 * Plain holder tying a message id to the path and MIME type of a media file, with getters and
 * setters only.
 */
package com.valravex.app.model;

public class ChatMediaFileMessage {
  private long    messageId;
  
  private String pathFile;
  private String mimeTypeFile;

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public String getPathFile() {
    return pathFile;
  }

  public void setPathFile(String pathFile) {
    this.pathFile = pathFile;
  }

  public String getMimeTypeFile() {
    return mimeTypeFile;
  }

  public void setMimeTypeFile(String mimeTypeFile) {
    this.mimeTypeFile = mimeTypeFile;
  }
}
