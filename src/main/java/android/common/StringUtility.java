/*
 * Joins values into one string with the separator between neighbours only; no values give an empty
 * string, and a null element throws because toString is called on it.
 */
package android.common;

import java.util.Set;

public class StringUtility
{
	/**
	 * Example: join(",", 1, "a") yields "1,a".
	 */
	public static String join(String seperator, Object... values)
	{
		StringBuilder sb = new StringBuilder();
		
		boolean first = true;
		for(Object v : values)
		{
			if(first)
			{
				first = false;
			}
			else
			{
				sb.append(seperator);
			}
			
			sb.append(v.toString());
		}
		
		return sb.toString();
	}

	/**
	 * Output order follows the set's own iteration order.
	 */
	public static String join(String seperator, Set<Guid> values)
	{
		StringBuilder sb = new StringBuilder();
		
		boolean first = true;
		for(Guid v : values)
		{
			if(first)
			{
				first = false;
			}
			else
			{
				sb.append(seperator);
			}
			
			sb.append(v.toString());
		}
		
		return sb.toString();
	}
}
