/*
 * Derives extensions, base names, categories and MIME types from file names, paths, Files and
 * HumyoNodes. Handling of the sbox suffix relies on CoreFacade.getInstance().getFileSuffix():
 * getExtensionWithSuffix keeps that suffix, getBaseName trims the combined suffix, and
 * buildNumberedName inserts a number before it. Also holds small checks for epoch timestamps and
 * one-day timeouts, and starts a FileWorker thread for an existing file.
 */
package com.pelsavio.safesync.core.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.CoreFacade;

import java.io.File;
import java.util.Locale;

public class FileUtils {
	
	/**
	 * Lowercases the extension, so a null argument throws. The sets are then tested in a fixed
	 * order and the first match wins. An empty extension or no match gives "unknown".
	 */
	public static String getFileCategory(String extension){
		String fileCategory = "";
		String tempExtension = extension.toLowerCase(Locale.getDefault());
		
		if (tempExtension.equals(""))
			fileCategory = "unknown";
		else if (FileExtensions.imageExtensions.contains(tempExtension))
			fileCategory = "image";
		else if (FileExtensions.audioExtensions.contains(tempExtension))
			fileCategory = "audio";
		else if (FileExtensions.videoExtensions.contains(tempExtension))
			fileCategory = "video";
		else if (FileExtensions.textExtensions.contains(tempExtension))
			fileCategory = "text";
		else if (FileExtensions.webExtensions.contains(tempExtension))
			fileCategory = "webpage";
		else if (FileExtensions.wordExtensions.contains(tempExtension))
			fileCategory = "microsoftworddocument";
		else if (FileExtensions.excelExtensions.contains(tempExtension))
			fileCategory = "microsoftexcelworkbook";
		else if (FileExtensions.powerPointExtensions.contains(tempExtension))
			fileCategory = "microsoftpowerpointpresentation";
		else if (FileExtensions.archiveExtensions.contains(tempExtension))
			fileCategory = "archive";
		else if (FileExtensions.pdfExtensions.contains(tempExtension))
			fileCategory = "pdfdocument";
		else if (FileExtensions.flashExtensions.contains(tempExtension))
			fileCategory = "flash";
		else if (FileExtensions.executableExtensions.contains(tempExtension))
			fileCategory = "executable";
		else if (FileExtensions.databaseExtensions.contains(tempExtension))
			fileCategory = "microsoftaccessdatabase";
		else
			fileCategory = "unknown";
		
		return fileCategory;		
	}
	
	public static String getExtension(String name) {		
		String extension = "";
		int index = name.lastIndexOf('.');
		
		// index > 0 rejects names that start with a dot, such as ".profile", and the second test
		// rejects a trailing dot. "a.TXT" gives "txt".
		if (index > 0 && index != name.length() - 1)
			extension = name.substring(index + 1).toLowerCase(Locale.getDefault());		
		
		return extension;
	}
	
	public static String getMimeType(String name) {
		String extension = getExtension(name);
		// MimeTypeMap returns null for an extension it does not know, including the empty one.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type;
	}
	
	public static boolean isSboxFile(String name) {
		boolean isSboxFile = false;
		// A null name yields false rather than throwing.
		if (name != null) {
			String lowerName = name.toLowerCase(Locale.getDefault());
			isSboxFile = lowerName.endsWith(CoreFacade.getInstance().getFileSuffix());
		}
		return isSboxFile;		
	}
	
	public static String stripSboxSuffix(String name){
		String tempName = name;
		if (name != null) {
			if(tempName.endsWith(CoreFacade.getInstance().getFileSuffix())){
				// Cuts at the last dot, which removes the whole suffix only when the suffix has a
				// single leading dot.
				int index = tempName.lastIndexOf(".");
				tempName = tempName.substring(0, index);				
			}
		}
		return tempName;				
	}
	
	/**
	 * Returns the extension with its dot, followed by the sbox suffix if present: "dir/a.pdf"
	 * gives ".pdf", and "a.pdf" plus the suffix gives ".pdf" plus the suffix.
	 */
	public static String getExtensionWithSuffix(String path) {
		String ext = "";		
		
		if(path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		
		String[] items = path.split("/");
		String fileName = items[items.length - 1];
		
		String dotSboxSuffix = CoreFacade.getInstance().getFileSuffix();		
		if(fileName.endsWith(dotSboxSuffix)){
			ext = dotSboxSuffix;
			int index = fileName.lastIndexOf(".");
			if(index != -1)
				fileName = fileName.substring(0, index);
		}
		
		int index = fileName.lastIndexOf(".");
		// Unlike getExtension, a leading dot counts, so ".bashrc" gives ".bashrc". A name with no
		// dot gives only the suffix, or "".
		if(index != -1)
			ext = fileName.substring(index, fileName.length()) + ext;
		
		return ext;		
	}
	
	/**
	 * Takes the last '/' segment, URI-decoded on request, so "a/b%20c/" gives "b c".
	 */
	public static String getFileName(String path, boolean needUriDecode) {
		
		if(path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		
		String name = "";		
		String[] items = path.split("/");
		name = items[items.length - 1];
				
		if (needUriDecode)
			name = Uri.decode(name);
		
		return name;
	}
	
	public static String getBaseName(String path, boolean needUriDecode) {
		
		if(path.endsWith("/"))
			path = path.substring(0, path.length() - 1);		
		
		String baseName = getFileName(path, needUriDecode);
		String suffix = getExtensionWithSuffix(path);
		// Trims the characters that make up the extension and suffix, so "x/report.pdf" gives
		// "report".
		if(suffix.length() > 0)
			baseName = baseName.substring(0, baseName.length() - suffix.length());
		
		return baseName;
	}	
	
	public static String getFileCategory(File file){
		String category = "unknown";
		
		if(file.isDirectory()){
			category = "folder";
		} else {
			String fileNmae = FileUtils.stripSboxSuffix(file.getName());
			// After the suffix is stripped, the last dot-separated piece is the extension. A name
			// with no dot stays "unknown".
			String[] items = fileNmae.split("\\.");						
			if (items.length > 1)			
				category = FileUtils.getFileCategory(items[items.length - 1]);			
		}
		
		return category;
	}
	
	public static String getFileCategory(HumyoNode node){
		String category = "unknown";
		
		// Containers and virus nodes use their node type directly as the category.
		if(node.isContainer() || node.getType().equals("virus")){
			category = node.getType();			
		} else {
			String fileNmae = FileUtils.stripSboxSuffix(FileUtils.getFileName(node.getUri(), true));
			String[] items = fileNmae.split("\\.");						
			if (items.length > 1)			
				category = FileUtils.getFileCategory(items[items.length - 1]);			
		}
		
		return category;
	}
	
	public static boolean isEpochTime(String str){
		// True when the formatted time text includes the epoch's "1970 00:00:00", and false for
		// null.
		if(str != null && str.contains("1970 00:00:00"))
			return true;
		else
			return false;
	}
	
	public static boolean isOneDay(long timeout){
		// The expression evaluates to 86400, the seconds in a day, so only a timeout of exactly
		// 86400 counts.
		if(timeout == (1000 * 60 * 60 * 24 / 1000))
			return true;
		else
			return false;
	}
	
	public static void startFileTask(String path){
		// Does nothing when external storage is not mounted, the path is null or the file does not
		// exist.
		if(!StorageUtils.isExternalStorageMounted() || path == null)
			return;
		
		File file = new File(path);
		if(file.exists()){
			FileWorker fw = new FileWorker(file);
			// As a non-daemon thread, the worker keeps the JVM alive until it finishes.
			fw.setDaemon(false);
			fw.start();
		}
	}
	
	/**
	 * Inserts the number before the extension and suffix: ("report.pdf", "2") gives
	 * "report(2).pdf", and ("notes", "2") gives "notes(2)".
	 */
	public static String buildNumberedName(String baseName, String number){
		String baseName_base = FileUtils.getBaseName(baseName, false);
		String suffix = FileUtils.getExtensionWithSuffix(baseName);
		if (suffix != null && suffix.length() > 0) {
			baseName = String.format("%s(%s)%s", baseName_base, number, suffix);
		} else {
			baseName = String.format("%s(%s)", baseName_base, number);
		}
		return baseName;
	}
	
}
