/*
 * Describes one entry in the browser list: a name, whether it is a folder, its size, a MIME type
 * and an icon resource. Both constructors resolve the type at once, so mimeType and iconRes are
 * set for every entry. Folders get "dir" and the folder icon. Files get a type from Android's
 * MimeTypeMap, from a fallback table, or the empty string. getSizeText turns the size into the
 * short label shown for files.
 */
package com.lorrolia.otgdisk;

import android.webkit.MimeTypeMap;

import com.lorrolia.otgdiskpro.R;

public class FileEntry {
	String name;
	boolean isDirectory;
	String mimeType;
	long size;
	int iconRes;
	
	final MainActivity browser;
	
	public FileEntry(MainActivity browser,String n) {
		this.browser = browser;
		isDirectory = true;
		name = n;
		size = 0;
		resolveMimeType();
	}
	
	public FileEntry(MainActivity browser,String n, long s) {
		this.browser = browser;
		isDirectory = false;
		name = n;
		size = s;
		resolveMimeType();
	}
	
	public String getExtension() {
		String ext = "";
		int i = name.lastIndexOf('.');
		// i > 0 treats a leading dot as part of the name: ".profile" gives "", "a.tar.gz" gives
		// "gz" and "readme" gives "".
		if (i > 0)
			ext = name.substring(i + 1);
		return ext;
	}
	
	void resolveMimeType() {
		if (isDirectory) {
			mimeType = "dir";
			iconRes = R.drawable.folder;
		} else {
			final String ext = getExtension();
			mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(ext);
			// The fallback uses endsWith and is case-sensitive, and a later match overwrites an
			// earlier one. So ext "mts" maps to video/MP2T through "ts", while "MP3" matches
			// nothing.
			if (mimeType == null) {
				if(ext.endsWith("rm")){
					mimeType = "video/vnd.rn-realvideo";
				}
				if(ext.endsWith("rmvb")){
					mimeType = "video/vnd.rn-realvideo";
				}
				if(ext.endsWith("mp3")){
					mimeType = "audio/mpeg";
				}
				if(ext.endsWith("aac")){
					mimeType = "audio/aac";
				}
				if(ext.endsWith("m4a")){
					mimeType = "audio/x-m4a";
				}
				if(ext.endsWith("m3u")){
					mimeType = "audio/x-mpegurl";
				}
				if(ext.endsWith("mid")){
					mimeType = "audio/x-midi";
				}
				if(ext.endsWith("midi")){
					mimeType = "audio/x-midi";
				}
				if(ext.endsWith("ogg")){
					mimeType = "application/ogg";
				}
				if(ext.endsWith("ra")){
					mimeType = "audio/vnd.rn-realaudio";
				}
				if(ext.endsWith("ape")){
					mimeType = "audio/x-monkeys-audio";
				}
				if(ext.endsWith("flac")){
					mimeType = "audio/x-flac";
				}
				if(ext.endsWith("ac3")){
					mimeType = "audio/ac3";
				}
				if(ext.endsWith("wav")){
					mimeType = "audio/x-wav";
				}
				
				if(ext.endsWith("jpg")){
					mimeType = "image/jpeg";
				}
				
				if(ext.endsWith("jpeg")){
					mimeType = "image/jpeg";
				}
				
				if(ext.endsWith("png")){
					mimeType = "image/png";
				}
				if(ext.endsWith("gif")){
					mimeType = "image/gif";
				}
				if(ext.endsWith("bmp")){
					mimeType = "image/bmp";
				}
				if(ext.endsWith("pdf")){
					mimeType = "application/pdf";
				}
				if(ext.endsWith("flv")){
					mimeType = "video/x-flv";
				}
				if(ext.endsWith("doc")){
					mimeType = "application/msword";
				}
				if(ext.endsWith("docx")){
					mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				}
				if(ext.endsWith("xls")){
					mimeType = "application/vnd.ms-excel";
				}
				if(ext.endsWith("xlsx")){
					mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
				}
				if(ext.endsWith("ppt")){
					mimeType = "application/mspowerpoint";
				}
				if(ext.endsWith("pptx")){
					mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
				}
				if(ext.endsWith("mkv")){
					mimeType = "video/x-matroska";
				}
				if(ext.endsWith("ts")){
					mimeType = "video/MP2T";
				}
				if(ext.endsWith("tsv")){
					mimeType = "video/MP2T";
				}
				if(ext.endsWith("tsa")){
					mimeType = "video/MP2T";
				}
			}
			// Set to empty rather than left null, so the startsWith checks below cannot throw.
			if (mimeType == null)
				mimeType = "";
			iconRes = R.drawable.file;
			// Only the type's prefix picks the icon, so application/ogg and application/pdf keep
			// the plain file icon.
			if (mimeType.startsWith("audio"))
				iconRes = R.drawable.audio;
			if (mimeType.startsWith("video"))
				iconRes = R.drawable.video;
			if (mimeType.startsWith("image"))
				iconRes = R.drawable.picture;
			MainActivity.logDebug("[filename]:"+name + "[ext]:"+ext + "  [mimetype]:" + mimeType);
		}
	}
	
	public String getSizeText() {
		String ret = "";
		if (isDirectory)
			return ret;
		// 0x100000 is 1,048,576, and integer division truncates. So 1,572,864 bytes shows "1 MB",
		// 2,048 shows "2 KB", and exactly 1,024 shows "1024" with no unit.
		if (size > 0x100000)
			ret = "" + (size / 1024 / 1024) + " MB";
		else if (size > 1024)
			ret = "" + (size / 1024) + " KB";
		else
			ret += size;
		return ret;
	}
	
}
