package com.valravex.app.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.valravex.app.managers.IconsManager;
import com.torravio.android.utils.logging.LogD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An icon as the app shows it: server id, keywords, author, image, the users who gave it a
 * yourock, its flags and, for sound icons, the audio file.
 */
public class Icon {
  private static final String TAG = Icon.class.getSimpleName();

  /**
   * Basic icons are bundled: their image is an assets:// uri and their sound a file next to it
   */
  private static final String ASSETS_URI = "assets://";
  /**
   * Asset folder prefix. audio is appended to it, so audio holds a file name relative to this
   * folder, not a full path.
   */
  private static final String BASIC_ICONS_FOLDER = "basic_icons/";

  private long id;
  private String iconId;
  /**
   * addKeyword appends as given, so duplicates and nulls are kept; the two-argument constructor
   * starts the list with one entry.
   */
  private List<String> keywords = new ArrayList<String>();
  /**
   * Stored as Long although addUserId takes an int; each id is widened on the way in.
   */
  private List<Long> users = new ArrayList<Long>();
  private int yourocks;
  private long authorId;
  private String authorName;
  private String image;
  private String audio;
  /**
   * Link of a business icon (web, tel: or mailto:)
   */
  private String url;
  private boolean active;
  private boolean downloaded;
  private boolean gaveYourock;
  private boolean inappropriate;
  private boolean mine;
  private boolean isPublic;
  private boolean sponsored;
  private boolean trending;
  private int button_txt_id;
  private int company_id;
  private String company_name;

  public Icon() {
  }

  /**
   * Afterwards sizeKeywords() is 1 and getKeyword(0) returns the given keyword.
   */
  public Icon(String iconId, String keyword) {
    this.iconId = iconId;
    addKeyword(keyword);
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getIconId() {
    return iconId;
  }

  public void setIconId(String iconId) {
    this.iconId = iconId;
  }

  public void addKeyword(String keyword) {
    keywords.add(keyword);
  }

  public String getKeyword(int index) {
    // Valid indexes run from 0 to sizeKeywords() - 1; anything else throws
    // IndexOutOfBoundsException from the list.
    return keywords.get(index);
  }

  public int sizeKeywords() {
    return keywords.size();
  }

  public void addUserId(int userId) {
    users.add((long) userId);
  }

  public long getUserIdByIndex(int index) {
    // Same bounds as getKeyword, from 0 to getUsersSize() - 1; the stored Long is unboxed to long.
    return users.get(index);
  }

  public int getUsersSize() {
    return users.size();
  }

  public int getYourocks() {
    return yourocks;
  }

  public void setYourocks(int yourocks) {
    this.yourocks = yourocks;
  }

  public long getAuthorId() {
    return authorId;
  }

  public void setAuthorId(long authorId) {
    this.authorId = authorId;
  }

  public String getAuthorName() {
    return authorName;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getAudio() {
    return audio;
  }

  public void setAudio(String audio) {
    this.audio = audio;
  }

  public boolean hasSound() {
    // Both null and "" count as having no sound.
    return !TextUtils.isEmpty(audio);
  }

  /**
   * Plays the icon's sound on the app's shared player, stopping whatever it was playing
   */
  public void playAudio(Context context) {
    MediaPlayer player = IconsManager.getMediaPlayer();
    try {
      // A file missing from the folder throws an IOException here; it is logged and nothing plays.
      AssetFileDescriptor afd = context.getAssets().openFd(BASIC_ICONS_FOLDER + audio);
      // The player is shared, so reset drops whatever it held before a new source is set.
      // MediaPlayer requires the order reset, setDataSource, prepare, start.
      player.reset();
      // The offset and length are needed because an asset descriptor can point into the packaged
      // app file rather than a file of its own.
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      // MediaPlayer lets the caller close the descriptor as soon as setDataSource returns.
      afd.close();
      // prepare is synchronous and blocks the calling thread until the audio is ready.
      player.prepare();
      player.start();
    } catch (IOException e) {
      LogD.e(TAG, "No se pudo reproducir " + audio, e);
    }
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isBasic() {
    return image != null && image.startsWith(ASSETS_URI);
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isDownloaded() {
    return downloaded;
  }

  public void setDownloaded(boolean downloaded) {
    this.downloaded = downloaded;
  }

  public boolean isGaveYourock() {
    return gaveYourock;
  }

  public void setGaveYourock(boolean gaveYourock) {
    this.gaveYourock = gaveYourock;
  }

  public boolean isInappropriate() {
    return inappropriate;
  }

  public void setInappropriate(boolean inappropriate) {
    this.inappropriate = inappropriate;
  }

  public boolean isMine() {
    return mine;
  }

  public void setMine(boolean mine) {
    this.mine = mine;
  }

  public boolean isPublic() {
    return isPublic;
  }

  public void setPublic(boolean isPublic) {
    this.isPublic = isPublic;
  }

  public boolean isSponsored() {
    return sponsored;
  }

  public void setSponsored(boolean sponsored) {
    this.sponsored = sponsored;
  }

  public boolean isTrending() {
    return trending;
  }

  public void setTrending(boolean trending) {
    this.trending = trending;
  }

  public int getButton_txt_id() {
    return button_txt_id;
  }

  public void setButton_txt_id(int button_txt_id) {
    this.button_txt_id = button_txt_id;
  }

  public int getCompany_id() {
    return company_id;
  }

  public void setCompany_id(int company_id) {
    this.company_id = company_id;
  }

  public String getCompany_name() {
    return company_name;
  }

  public void setCompany_name(String company_name) {
    this.company_name = company_name;
  }
}
