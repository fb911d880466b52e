/*
 * Empties both the disk cache and the memory cache of the given image loader.
 */
package com.valravex.app.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomCacheUtils {
	
	public static void clearCache(ImageLoader mImageLoader){
		mImageLoader.clearDiskCache();
		mImageLoader.clearMemoryCache();		
	}

}
