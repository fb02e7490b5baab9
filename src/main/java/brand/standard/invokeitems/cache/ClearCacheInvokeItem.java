/*
 * Requests a cache clear for one brand, with the brand id inserted into the relative URL.
 */
package brand.standard.invokeitems.cache;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

public class ClearCacheInvokeItem extends HttpInvokeItem {
	public ClearCacheInvokeItem(Guid brandId) {
		String url = "Cache/Brands/{0}/clear";
		url = UrlUtility.format(url, brandId);
		
		setRelativeUrl(url);
	}
	
	/**
	 * No deserializeResult override exists here, so the inherited result must be an
	 * HttpInvokeItemStandardOutput or this cast throws.
	 */
	public HttpInvokeItemStandardOutput getOutput() {
		return (HttpInvokeItemStandardOutput)getResultObject();
	}
}
