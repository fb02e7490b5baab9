/*
 * Maps attachments to MIME types and icon resources. getMimeType gets a type from a URL or file
 * name, trying the platform MimeTypeMap first, then a fixed extension table, then a generic binary
 * type. getTypeIconResourceId turns a type into a drawable, and getFileExtensionFromMimeType maps
 * a type back to an extension.
 */
package com.obrevan.leadergene.common.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obrevan.leadersgene.common.R;

public enum AttachmentExtension{
	JPG,PNG,GIF,DOC,XLS,PPT,TXT,PDF;
	
	/**
	 * Picks an icon by comparing the lower-cased type with known document types and the audio and
	 * video prefixes. Each known kind has an icon for downloaded files and a disabled one
	 * otherwise. mimeType must not be null, since toLowerCase is called on it.
	 */
	public static int getTypeIconResourceId(String mimeType, boolean isDownloaded) {
		// Lower-casing first lets "Application/PDF" reach the pdf branch.
		String lowType = mimeType.toLowerCase();
		if("application/zip".equals(lowType)) {
			// ZIP
			return isDownloaded ? R.drawable.icon_file_zip : R.drawable.icon_file_zip_disable;
		}
		else if("application/msword".equals(lowType)
				|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(lowType)
				|| "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(lowType)) {
			// WORD
			return isDownloaded ? R.drawable.icon_file_doc : R.drawable.icon_file_doc_disable;
		}
		else if("application/vnd.ms-excel".equals(lowType) 
				|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(lowType)) {
			// EXCEL
			return isDownloaded ? R.drawable.icon_file_excel : R.drawable.icon_file_excel_disable;
		}
		else if("application/vnd.ms-powerpoint".equals(lowType)
				|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(lowType)
				|| "application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(lowType)) {
			// PPT
			return isDownloaded ? R.drawable.icon_file_ppt : R.drawable.icon_file_ppt_disable;
		}
		else if("text/plain".equals(lowType)) {
			// TXT
			return isDownloaded ? R.drawable.icon_file_text : R.drawable.icon_file_text_disable;
		}
		else if("application/pdf".equals(lowType)) {
			// PDF
			return isDownloaded ? R.drawable.icon_file_pdf : R.drawable.icon_file_pdf_disable;
		}
		else if(lowType.startsWith("audio/")) {
			// AUDIO
			return isDownloaded ? R.drawable.icon_file_audio : R.drawable.icon_file_audio_disable;
		}
		else if(lowType.startsWith("video/")
				|| "application/ogg".equals(lowType)) {
			// VIDEO
			return isDownloaded ? R.drawable.icon_file_video : R.drawable.icon_file_video_disable;
		}
		else {
			// Unknown types get one icon whatever isDownloaded is.
			return R.drawable.icon_file_unknow;
		}
	}
	
	public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is lower-cased before the lookup, so "report.PDF" still finds its
            // type.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
		if (TextUtils.isEmpty(type)) {
			// Runs when the URL gives no extension or the platform map knows none for it.
			type = getMimeTypeByDev(url);
		}
        if(TextUtils.isEmpty(type)){
        	// Final fallback, so callers never get null or empty text.
        	type = "application/octet-stream";
        }
        return type;
    }
	
	public static String getMimeTypeByDev(String url) {
		String type = null;
		// Splits on literal dots and takes the last piece, so "a.b.DOCX" gives "docx". A name with
		// no dot yields one piece and leaves type null.
		String[] pattens = url.split("\\.");
		if(pattens.length > 1) {
			String extension = pattens[pattens.length-1].toLowerCase();
			if("jpg".equals(extension)) {
				type = "image/jpeg";
			}
			else if("png".equals(extension)) {
				type = "image/png";
			}
			else if("gif".equals(extension)) {
				type = "image/gif";
			}
			else if("doc".equals(extension)) {
				type = "application/msword";
			}
			else if("docx".equals(extension)) {
				// docx, xlsx and pptx map to the older types, which getTypeIconResourceId shows
				// with the same icons.
				type = "application/msword";
			}
			else if("xls".equals(extension)) {
				type = "application/vnd.ms-excel";
			}
			else if("xlsx".equals(extension)) {
				type = "application/vnd.ms-excel";
			}
			else if("ppt".equals(extension)) {
				type = "application/vnd.ms-powerpoint";
			}
			else if("pptx".equals(extension)) {
				type = "application/vnd.ms-powerpoint";
			}
			else if("txt".equals(extension)) {
				type = "text/plain";
			}
			else if("pdf".equals(extension)) {
				type = "application/pdf";
			}
			else if("zip".equals(extension)) {
				type = "application/zip";
			}
		}
		// null when no extension in the table matched.
		return type;
	}
	
	public static String getFileExtensionFromMimeType(String mimeType) {
		String mimeTypeString = null;
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		mimeTypeString = mime.getExtensionFromMimeType(mimeType);
		// When the platform knows no extension for the type, callers get "unknow" instead of empty
		// text.
		if(TextUtils.isEmpty(mimeTypeString)){
        	mimeTypeString = "unknow";
        }
		return mimeTypeString;
	}

}
