/*
 * Caches one page of public icons for one day (60·60·24·1000 = 86,400,000 ms), with one file per
 * offset and page size; for example, offset 20 and size 10 give icons/public_20_10. Because the
 * constructor sets syncRequest, lookups run on the caller's thread. Pages come from
 * GalleryManager, and on disk each icon is stored back to back as id, keyword count and keywords,
 * with no list header.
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

public class PublicIconsDiskCache extends AbstractDiskCache {

	private int mPagesize;
	private int mOffset;

	public PublicIconsDiskCache(Context context, int offset, int pagesize) {
		super(context, "icons" + File.separator + "public_" + offset + "_" + pagesize, 60 * 60 * 24 * 1000);
		syncRequest = true;
	}

	/**
	 * Deletes every file starting with public_ in the icons cache folder and leaves the other
	 * caches alone; listFiles returns null when the folder is missing.
	 */
	public static void invalidateAll(Context c) {
		File f = new File(c.getCacheDir(), "icons");
		File[] files = f.listFiles();
		
		if (files != null) {
			for (File one : files) {
				if (one.getName().startsWith("public_")) one.delete();
			}
		}
	}

	/**
	 * Takes pageSize before offset, the reverse of the constructor; both fields feed doNetworkJob
	 * and are set before super.getContent can run it.
	 */
	public void getContent(int pageSize, int offset, com.valravex.app.server.api.CuzzAsyncClient.AsyncHandler asyncHandler) {
		mPagesize = pageSize;
		mOffset = offset;
		super.getContent(asyncHandler);
	}
	
	@Override
	protected void doNetworkJob(CuzzAsyncClient.AsyncHandler asyncHandler) {
		GalleryManager.downloadPublicIcons("", mPagesize, mOffset, asyncHandler);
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
			// Read errors are swallowed, and the icons parsed so far are returned.
			fis = new FileInputStream(getFile());
			DataInputStream dis = new DataInputStream(fis);
			Icon icon;
			int total;
			// With no record count, reading stops when no bytes remain; an empty file gives an
			// empty list.
			while (dis.available() > 0) {
				icon = new Icon();
				icon.setIconId(dis.readUTF());
				total = dis.readInt();
				for (int i = 0; i < total; i++) {
					icon.addKeyword(dis.readUTF());
				}
				icons.addIcon(icon);
			}
			
			// The total is the number of icons read back from disk, not a count from the server.
			icons.setTotal(icons.getIcons().size());

		} catch (Exception e) {
		} finally {
			closeSilent(fis);
		}

		return icons;
	}
}
