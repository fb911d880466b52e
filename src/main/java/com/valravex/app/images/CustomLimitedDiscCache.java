/*
 * Every save goes through the stream overload, which stores the file through BaseDiscCache and
 * then trims. get refreshes a found file's modification time, so lastModified serves as the
 * last-use time the trim sorts by. trimToSize lists the directory, sums the sizes of the files
 * whose names look like hash codes, and deletes the oldest first until the sum is within the
 * limit.
 */
package com.valravex.app.images;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache that keeps the images it stores under a total size limit in bytes. When a save goes
 * over the limit, the least recently used images are deleted first.
 *
 * The directory is shared with the app's other caches, so only the files named by this cache
 * (the hash code of the key) are counted and deleted.
 */
public class CustomLimitedDiscCache extends BaseDiscCache {

    private final int sizeLimit;

    public CustomLimitedDiscCache(File cacheDir, int sizeLimit) {
        // No reserve directory is used. File names are the key's hashCode, which is why
        // isCachedImage matches an optionally negative decimal number.
        super(cacheDir, null, new HashCodeFileNameGenerator());
        this.sizeLimit = sizeLimit;
    }

    @Override
    public File get(String imageUri) {
        File file = super.get(imageUri);
        if (file != null && file.exists()) {
            // Marks the file as used now, so the trim deletes it last.
            file.setLastModified(System.currentTimeMillis());
        }
        return file;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        boolean saved = super.save(imageUri, imageStream, listener);
        // Trims after every save, whatever the result, so the new file is counted; being newest,
        // it is deleted last.
        trimToSize();
        return saved;
    }

    /**
     * The bitmap stays usable: ImagesCacheImpl also keeps it in memory and saves it under a second
     * key, so it is written as a stream instead of through BaseDiscCache, which recycles it.
     */
    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return save(imageUri, new ByteArrayInputStream(bytes.toByteArray()), null);
    }

    private synchronized void trimToSize() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        long size = 0;
        int count = 0;
        for (File file : files) {
            if (isCachedImage(file)) {
                // Reuses the listing array: matching files are packed to the front, and count
                // marks where they end.
                files[count++] = file;
                size += file.length();
            }
        }
        if (size <= sizeLimit) {
            return;
        }

        File[] images = Arrays.copyOf(files, count);
        Arrays.sort(images, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
            }
        });
        // E.g. limit 100, files of 30 (oldest), 50 and 40: the size is 120, deleting the 30 leaves
        // 90 and the loop stops. A file that fails to delete leaves size unchanged.
        for (int i = 0; i < images.length && size > sizeLimit; i++) {
            long length = images[i].length();
            if (images[i].delete()) {
                size -= length;
            }
        }
    }

    private boolean isCachedImage(File file) {
        return file.isFile() && file.getName().matches("-?\\d+");
    }
}
