/*
 * Caches bitmaps in memory and on disk, keyed by the string CryptoUtils.md5Hex returns for the
 * caller's string. getBitmap checks the in-memory LruCache first, then decodes the file from disk
 * and copies the result into memory. putBitmap writes to both. The disk directory is the app cache
 * directory unless a path is passed as the first extra argument. One instance is created lazily
 * and shared.
 */
package com.belvelio.sasa.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {

	
	private static String cacheDir;
	
	private static ImageCache instance ; 
	
	/**
	 * The memory budget is a tenth of the VM's maximum heap in bytes, for example 25,600,000 for a
	 * 256,000,000-byte heap. sizeOf reports each bitmap's byte count, so the LruCache evicts least
	 * recently used entries once their total passes this budget.
	 */
	int maxSize = (int)(Runtime.getRuntime().maxMemory()/10);
	//缓存
	private LruCache<String,Bitmap> memoryCache = new LruCache<String,Bitmap>(maxSize){

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return sizeOfBitmap(key, value);
		}
		protected int sizeOfBitmap(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	
	private ImageCache(){
		// The cache directory is read once, on the first getInstance, into a static field.
		cacheDir = FileUtils2.getCacheDir().getAbsolutePath();
	}
	public static ImageCache getInstance(){
		// The second null check under the class lock stops a thread that waited on the lock from
		// building another instance.
		if(instance == null ){
			synchronized (ImageCache.class) {				
				if(instance== null){
					instance = new ImageCache();
				}
			}
		}
		return instance ;
	}
	
	/**
	 * 
	 * @param originalString
	 * @param mdirName  缺省为默认存储的位置
	 */
	public Bitmap getBitmap(String originalString, String... mdirName){
		String uniqueString = CryptoUtils.md5Hex(originalString);
		Bitmap resultBitmap = getFromMemory(uniqueString);
		if (resultBitmap == null) {
			// The memory cache is keyed only by the hash, so a memory hit is returned whatever
			// mdirName says. The directory is used only on a miss.
			resultBitmap = loadFromDisk(uniqueString, mdirName);
		}
		return resultBitmap ;
	}

	public void putBitmap(String originalString, Bitmap imageBitmap, String... mdirName){
		if (imageBitmap == null || TextUtils.isEmpty(originalString)) {
			return;
		}
		String uniqueString = CryptoUtils.md5Hex(originalString);
		memoryCache.put(uniqueString, imageBitmap);
		saveToDisk(uniqueString, imageBitmap, mdirName);
	}
	
	private void saveToDisk(String key, Bitmap bitmap, String... mdirName){
		FileOutputStream imageOut = null ;
		File imageDir ;
		// Only the first extra argument is used; any further ones are ignored.
		if(mdirName!=null && mdirName.length >0){
			imageDir = new File(mdirName[0],key);
		}else{
			imageDir = new File(cacheDir, key);
		}
		
		try {
			imageOut = new FileOutputStream(imageDir);
			// Saved as PNG, which is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file could not be opened, the exception was already printed and nothing is
		// written.
		if (imageOut == null) {
			return;
		} 
		try {
			imageOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		try {
			imageOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Bitmap getFromMemory(String key){
		Bitmap bitmap = memoryCache.get(key) ;
		if(bitmap!=null){
			return bitmap ;
		}else{
			return null;
		}
	}
	private Bitmap loadFromDisk(String key, String... mdirName){
		File file;
		if(mdirName!=null && mdirName.length >0){
			file= new File(mdirName[0], key);
		}else{
			file= new File(cacheDir, key);
		}
		// decodeFile returns null when the file is missing or not an image, which gives a null
		// result.
		Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if(tempBitmap!=null){
			memoryCache.put(key, tempBitmap);
			return tempBitmap ; 
		}else{
			return null ;
		}
	}
	

}
