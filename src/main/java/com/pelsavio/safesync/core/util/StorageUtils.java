/*
 * Reports whether primary external storage is mounted and how many bytes are free on it, returning
 * 0 when it is not mounted.
 */
package com.pelsavio.safesync.core.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
		
	public static boolean isExternalStorageMounted(){
		boolean result = false;
		
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			result = true;
		}
		
		return result;	
	}		

    @TargetApi(9)
	public static long getExternalFreeSpace() {
		long freeSpace = 0;
		
		if(isExternalStorageMounted()){
			File root = Environment.getExternalStorageDirectory();
			
			// File.getFreeSpace exists from API 9. Older versions multiply the StatFs block size
			// by the available blocks, so 4096 × 1000 gives 4,096,000 bytes.
			if (Build.VERSION.SDK_INT >= 9){
				freeSpace = root.getFreeSpace();
			} else {
				StatFs statFs = new StatFs(root.getPath());
				long blockSize = statFs.getBlockSize();
				freeSpace = blockSize * statFs.getAvailableBlocks();
			}			
		}
		
		return freeSpace;		
	}
	
}
