/*
 * Builds URLs: combine joins two parts with a single slash between them, and format URL-encodes
 * each argument as UTF-8 before substituting it into a MessageFormat pattern.
 */
package android.common;

import android.common.log.Logger;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class UrlUtility
{
	public static String combine(String url1, String url2)
	{
		if(TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2))
		{
			return null;
		}
		
		String result = url1;
		if(!url1.endsWith("/"))
		{
			result += "/";
		}
		
		if(url2.startsWith("/"))
		{
			result += url2.substring(1);
		}
		else
		{
			result += url2;
		}
		
		return result;
	}
	
	public static String format(String url, Object... objects)
	{
		String[] stringArray = new String[objects.length];
		try
		{
			for(int i = 0; i < stringArray.length; i++)
			{
				stringArray[i] = URLEncoder.encode(objects[i].toString(), "UTF-8");
			}
		}
		catch(UnsupportedEncodingException e)
		{
			Logger.error("UrlUtility", "Unsupported encoding exception", e);
		}
		
		// Arguments are passed as strings, so MessageFormat applies no number or date formatting
		// to them.
		return MessageFormat.format(url, (Object[])stringArray);
	}
}
