/*
 * Integer codes for how an image is scaled; ImageService puts the code into each image name.
 */
package android.infrastructure;

public class ImageScaleType
{
	public static final int ORIGINAL = 0;
	public static final int CENTER = 1;
	public static final int FITINSIDE = 2;
	public static final int FITOUTSIDE = 3;
	public static final int MINSIZE = 4;
	public static final int MAXSIZE = 5;
	public static final int STRETCH = 6;
}
