package android.common;

import android.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and path helpers. Streams handed in are not closed, except by closeStreamNoThrow.
 */
public class StorageUtility {

	/**
	 * Joins two paths with one separator: "a/" with "/b" and "a" with "b" both give "a/b".
	 */
	public static String combinePath(String path1, String path2) {
		return new File(path1, path2).getPath();
	}

	/**
	 * Creates the destination's folder when it is missing and overwrites the destination.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		makeParent(destination);
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		File file = new File(path);
		makeParent(file);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads the stream to its end; the stream stays open, so a marked stream can be reset and
	 * read again.
	 */
	public static void saveFile(String path, InputStream data) throws IOException {
		File file = new File(path);
		makeParent(file);
		OutputStream out = new FileOutputStream(file);
		try {
			copyStream(data, out);
		} finally {
			out.close();
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] getFileBytes(String path) {
		try {
			File file = new File(path);
			byte[] bytes = new byte[(int) file.length()];
			InputStream in = new FileInputStream(file);
			try {
				int offset = 0;
				int count;
				while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) != -1) {
					offset += count;
				}
			} finally {
				in.close();
			}
			return bytes;
		} catch (IOException e) {
			Logger.error("StorageUtility", "Failed to read file " + path, e);
			return null;
		}
	}

	public static void closeStreamNoThrow(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	private static void makeParent(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
