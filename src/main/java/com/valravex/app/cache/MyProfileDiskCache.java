/*
 * Keeps the user's own profile on disk for seven days (7·24·60·60·1000 = 604,800,000 ms) in
 * icons/myprofile and loads fresh data through UserProfileManager. writeObject and readObject use
 * Data streams in one fixed field order, so any change to one must be matched in the other.
 * fakeInsertIcon edits the cached copy locally without a network request.
 */
package com.valravex.app.cache;

import android.content.Context;

import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.UserProfileIcons;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MyProfileDiskCache extends AbstractDiskCache {
	public MyProfileDiskCache(Context context) {
		super(context, "icons" + File.separator + "myprofile", 7 * 24 * 60 * 60 * 1000);
	}

	@Override
	protected void doNetworkJob(CuzzAsyncClient.AsyncHandler asyncHandler) {
		UserProfileManager.downloadProfileInformationFromMyIconsSection(asyncHandler);
	}
	
	/**
	 * Reads the cached profile, puts the icon first in the public list and rewrites the file; the
	 * write renews the modified time, so the cache counts as fresh for another seven days.
	 */
	public void fakeInsertIcon(Icon icon) {
		UserProfileIcons userProfileIcons = (UserProfileIcons) readObject();
		userProfileIcons.getIcons().add(0, icon);
		writeObject(userProfileIcons);
	}
	
	@Override
	protected void writeObject(Object object) {
		UserProfileIcons userProfileIcons = (UserProfileIcons) object;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFile());
			DataOutputStream dos = new DataOutputStream(fos);
			
			// The layout is username, display name and two int counters. Then comes a
			// count-prefixed list of public icons, each with id, a 1/0 public flag, a keyword
			// count and the keywords. Last is a count-prefixed list of downloaded icons, each with
			// id, sponsored flag, URL, public flag and keywords.
			dos.writeUTF(userProfileIcons.getUsername());
			dos.writeUTF(userProfileIcons.getDisplayName());
			dos.writeInt(userProfileIcons.getYourocks());
			dos.writeInt(userProfileIcons.getTimesTrending());
			
			// -- iconos públicos
			dos.writeInt(userProfileIcons.getIcons().size());
			for (Icon icon : userProfileIcons.getIcons()) {
				dos.writeUTF(icon.getIconId());
				dos.writeInt(icon.isPublic() ? 1 : 0);
				
				int total = icon.sizeKeywords();
				dos.writeInt(total);
				
				for (int i = 0; i < total; i++) {
					dos.writeUTF(icon.getKeyword(i));
				}
			}
			
			// -- iconos descargados
			dos.writeInt(userProfileIcons.getDownloadedIcons().size());
			for (Icon icon : userProfileIcons.getDownloadedIcons()) {
				dos.writeUTF(icon.getIconId());
				dos.writeInt(icon.isSponsored() ? 1 : 0);
				// A null URL is stored as an empty string and is read back as "" rather than null.
				dos.writeUTF(icon.getUrl() == null ? "" : icon.getUrl());
				dos.writeInt(icon.isPublic() ? 1 : 0);
				
				int total = icon.sizeKeywords();
				dos.writeInt(total);
				
				for (int i = 0; i < total; i++) {
					dos.writeUTF(icon.getKeyword(i));
				}
			}
			
		} catch (Exception e) {
			// Failures are only logged; any bytes written before the exception stay in the file.
			LogD.d("MYPROFILEDISKCACHE", e.getMessage());
		} finally {
			closeSilent(fos);
		}
	}

	@Override
	protected Object readObject() {
		FileInputStream fis = null;
		// The object is created before reading, so a failed read still returns whatever fields
		// were parsed; an empty file fails at the first readUTF and yields a blank profile.
		UserProfileIcons userProfileIcons = new UserProfileIcons();
		try {
			fis = new FileInputStream(getFile());
			DataInputStream dis = new DataInputStream(fis);
			
			userProfileIcons.setUsername(dis.readUTF());
			userProfileIcons.setDisplayName(dis.readUTF());
			userProfileIcons.setYourocks(dis.readInt());
			userProfileIcons.setTimesTrending(dis.readInt());
			
			int total = dis.readInt();
			Icon icon;
			
			for (int i = 0; i < total; i++ ) {
				icon = new Icon();
				icon.setIconId(dis.readUTF());
				icon.setPublic(dis.readInt() == 1);
				// Icons in the public list are marked as downloaded and owned on load; neither
				// flag is stored in the file.
				icon.setDownloaded(true);
				icon.setMine(true);
				int keywords = dis.readInt();
				for (int j = 0; j < keywords; j++) {
					icon.addKeyword(dis.readUTF());
				}
				
				userProfileIcons.addIcons(icon);
			}

			total = dis.readInt();
			for (int i = 0; i < total; i++ ) {
				icon = new Icon();
				icon.setIconId(dis.readUTF());
				icon.setSponsored(dis.readInt() == 1);
				icon.setUrl(dis.readUTF());
				icon.setPublic(dis.readInt() == 1);
				// Icons in the downloaded list get the downloaded flag but not the owned flag.
				icon.setDownloaded(true);
				int keywords = dis.readInt();
				for (int j = 0; j < keywords; j++) {
					icon.addKeyword(dis.readUTF());
				}
				userProfileIcons.addDownloadedIcons(icon);
			}
				
		} catch (Exception e) {
			LogD.e("MYPROFILEDISKCACHE", "Error leyendo");
		} finally {
			closeSilent(fis);
		}
		
		return userProfileIcons;
	}
}
