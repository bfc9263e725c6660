package com.telsalor.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * File names and MIME types of picked documents.
 */
public class MimeUtils {

	/**
	 * Types for extensions that the platform map may lack.
	 */
	private static final Map<String, String> EXTRA_TYPES = new HashMap<String, String>();

	static {
		// Keys are lowercase and without the dot. The map is written only here and only read
		// afterwards.
		EXTRA_TYPES.put("fb2", "application/x-fictionbook+xml");
		EXTRA_TYPES.put("djvu", "image/vnd.djvu");
		EXTRA_TYPES.put("epub", "application/epub+zip");
		EXTRA_TYPES.put("pdf", "application/pdf");
		EXTRA_TYPES.put("doc", "application/msword");
		EXTRA_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		EXTRA_TYPES.put("xls", "application/vnd.ms-excel");
		EXTRA_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		EXTRA_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		EXTRA_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		EXTRA_TYPES.put("rtf", "application/rtf");
		EXTRA_TYPES.put("txt", "text/plain");
		EXTRA_TYPES.put("mp3", "audio/mpeg");
		EXTRA_TYPES.put("m4a", "audio/mp4");
		EXTRA_TYPES.put("flac", "audio/flac");
		EXTRA_TYPES.put("ogg", "audio/ogg");
		EXTRA_TYPES.put("mp4", "video/mp4");
		EXTRA_TYPES.put("mkv", "video/x-matroska");
		EXTRA_TYPES.put("webm", "video/webm");
		EXTRA_TYPES.put("3gp", "video/3gpp");
		EXTRA_TYPES.put("jpg", "image/jpeg");
		EXTRA_TYPES.put("jpeg", "image/jpeg");
		EXTRA_TYPES.put("png", "image/png");
		EXTRA_TYPES.put("webp", "image/webp");
	}

	/**
	 * The picked document's display name, followed by "_mimetype:" and its type when the resolver
	 * knows it; "" when the name cannot be read.
	 */
	public static String getFileName(Context context, Uri uri) {
		String name = null;
		// Only the display-name column is requested, so it is index 0 below.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			// An empty cursor leaves name null, and the method then returns "".
			if (cursor.moveToFirst())
				name = cursor.getString(0);
			cursor.close();
		}
		if (name == null || "".equals(name))
			return "";

		// The type comes from the resolver, not from EXTRA_TYPES. A null type leaves the bare
		// name, e.g. "a.pdf" instead of "a.pdf_mimetype:application/pdf".
		String mimeType = context.getContentResolver().getType(uri);
		if (mimeType != null)
			name += "_mimetype:" + mimeType;
		return name;
	}

	/**
	 * A type for an extension (lowercase, without the dot), or null when it is unknown.
	 */
	public static String guessMimeTypeFromExtension(String extension) {
		// The lookup is case-sensitive, so "PDF" or ".pdf" gives null; callers must lowercase and
		// strip the dot first.
		return EXTRA_TYPES.get(extension);
	}
}
