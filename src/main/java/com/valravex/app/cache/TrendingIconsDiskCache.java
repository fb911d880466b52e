/*
 * Caches one page of trending icons for a week (60·60·24·1000·7 = 604,800,000 ms, which fits in an
 * int), with one file per offset and page size; for example, offset 0 and size 30 give
 * icons/trending_0_30. Lookups run synchronously on the caller's thread. Pages are fetched through
 * GalleryManager, and each icon is stored as id, keyword count and keywords, one after another
 * with no header.
 */
package com.valravex.app.cache;

import android.content.Context;

import com.valravex.app.managers.GalleryManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TrendingIconsDiskCache extends AbstractDiskCache {

	private int mPagesize;
	private int mOffset;

	public TrendingIconsDiskCache(Context context, int offset, int pagesize) {
		super(context, "icons" + File.separator + "trending_" + offset + "_" + pagesize, 60 * 60 * 24 * 1000 * 7);
		syncRequest = true;
	}

	/**
	 * Removes only the files starting with trending_ in the icons cache folder; a missing folder
	 * makes listFiles return null, and then nothing is deleted.
	 */
	public static void invalidateAll(Context c) {
		File f = new File(c.getCacheDir(), "icons");
		File[] files = f.listFiles();
		
		if (files != null) {
			for (File one : files) {
				if (one.getName().startsWith("trending_")) one.delete();
			}
		}
	}

	/**
	 * pageSize comes before offset here, unlike the constructor; the fields are stored first
	 * because doNetworkJob reads them during super.getContent.
	 */
	public void getContent(int pageSize, int offset, com.valravex.app.server.api.CuzzAsyncClient.AsyncHandler asyncHandler) {
		mPagesize = pageSize;
		mOffset = offset;
		super.getContent(asyncHandler);
	}
	
	@Override
	protected void doNetworkJob(CuzzAsyncClient.AsyncHandler asyncHandler) {
		GalleryManager.downloadTrendingIconList("", mPagesize, mOffset, asyncHandler);
	}

	@Override
	protected void writeObject(Object object) {
		IconsListPaginator icons = (IconsListPaginator) object;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFile());
			DataOutputStream dos = new DataOutputStream(fos);
			int total;
			for (Icon icon : icons.getIcons()) {
				dos.writeUTF(icon.getIconId());
				
				total = icon.sizeKeywords();
				dos.writeInt(total);
				for (int i = 0; i < total; i++) {
					dos.writeUTF(icon.getKeyword(i));
				}
			}
		} catch (Exception e) {
			LogD.d("TrendingIconsDiskCache", e.getMessage());
		} finally {
			closeSilent(fos);
		}
	}

	@Override
	protected Object readObject() {
		FileInputStream fis = null;
		IconsListPaginator icons = new IconsListPaginator();
		try {
			// Any exception while reading is ignored, and the icons decoded before it are kept.
			fis = new FileInputStream(getFile());
			DataInputStream dis = new DataInputStream(fis);
			Icon icon;
			int total;
			// The file has no record count, so the loop runs until no bytes are left; an empty
			// file produces an empty list.
			while (dis.available() > 0) {
				icon = new Icon();
				icon.setIconId(dis.readUTF());
				total = dis.readInt();
				for (int i = 0; i < total; i++) {
					icon.addKeyword(dis.readUTF());
				}
				icons.addIcon(icon);
			}
			
			// The total is the number of icons recovered from the file.
			icons.setTotal(icons.getIcons().size());

		} catch (Exception e) {
		} finally {
			closeSilent(fis);
		}
		
		return icons;
	}
}
