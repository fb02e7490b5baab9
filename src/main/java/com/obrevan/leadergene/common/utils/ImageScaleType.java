/*
 * Integer codes for how an image is scaled to a requested size. ImageService puts the code into
 * cached file names and request URLs.
 */
package com.obrevan.leadergene.common.utils;

public class ImageScaleType {
	public static final int ORIGINAL = 0;	// 原始尺寸
	public static final int CENTER = 1;		// 缩放居中裁切，当前最大边为maxWidth
	public static final int FITINSIDE = 2;	// 适应内部，居中，当前最大边为maxWidth
	public static final int FITOUTSIDE = 3;	// 适应外部，裁切，当前最大边为maxWidth
	public static final int MINSIZE = 4;	// 最小边为maxWidth
	public static final int MAXSIZE = 5;    // 最大边为maxWidth，以原图宽高比缩放
	public static final int STRETCH = 6;    // 拉伸（可能变形）
}
