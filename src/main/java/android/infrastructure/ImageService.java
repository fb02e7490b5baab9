/*
 * Fetches images by id, scale code, size and extension. It looks first in a local cache on
 * internal storage, and on a miss downloads from the image service and caches the bytes. The image
 * name built from these values is both the cache file name and the path appended to the service
 * URL. That URL starts as the root URL given to the constructor and may be replaced by the URL a
 * background CacheServices query returns.
 */
package android.infrastructure;

import android.app.Application;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImageService
{
	/**
	 * The query task runs asynchronously, so the check below usually still finds the field empty
	 * and stores the root URL. The task can overwrite it later with the URL it discovers.
	 */
	public ImageService(Application app, String imageServiceUrl, String appName)
	{
		_cache = new ImageLocalCache(app, false);
		String queryImageServiceUrl = UrlUtility.combine(imageServiceUrl, "CacheServices?appid=" + appName);
		new QueryImageService(queryImageServiceUrl).execute();
		
		if (TextUtils.isEmpty(_imageServiceUrl))
			_imageServiceUrl = imageServiceUrl;
	}
	
	public String getImageName(Guid imageId, int scaleType, int width, int height, String ext)
	{
		// All MAXSIZE requests share one name: scale 5 with 300 by 200 and "jpg" gives
		// "<id>_5_1_1.jpg". Only this method's copies of width and height change.
		if (scaleType == ImageScaleType.MAXSIZE)
		{
			width = 1;
			height = 1;
		}
		return imageId.toString() + "_" + scaleType + "_" + width + "_" + height + "." + ext;
	}
	
	public String getImageUrl(Guid imageId, int scaleType, int width, int height, String ext) 
	{
		String imageUrl = UrlUtility.combine(_imageServiceUrl,
								getImageName(imageId, scaleType, width, height, ext));
		return imageUrl;
	}

	/**
	 * Milliseconds, used only as the connection timeout.
	 */
	public static final int TIMEOUT = 20000;
	private ImageLocalCache _cache;
	private String _imageServiceUrl;

    private String queryCacheService(String url) throws UnsupportedEncodingException, IllegalStateException, IOException {
        HttpGet getMethod = new HttpGet(url);
        /** set time out parameters **/
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        DefaultHttpClient dhc = new DefaultHttpClient();
        dhc.setParams(httpParameters);
        
        HttpResponse httpRes = dhc.execute(getMethod);
        if (httpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String strResult = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpRes.getEntity().getContent(),"UTF-8"));
            String temp = "";
            // Starts from "" so the first pass appends nothing; readLine drops line breaks, so the
            // lines are joined without them.
            while (temp != null) {
                strResult += temp;
                temp = reader.readLine();
            }
            reader .close();
            JSONObject json = JsonUtility.parseToJsonObject(strResult);
            JSONArray services = json.optJSONArray("Services");
            if (services != null)
            {
            	JSONObject service = null;
	            if (services.length() > 0) {
		            service = services.optJSONObject(0);
		            return service.optString("Url");
	            }
            }
        }
        // Returns an empty string for a non-200 status, a missing "Services" array or an empty
        // array; only the first entry's "Url" is ever used.
        return "";
    }
    
   	/**
   	 * Inner class, so it writes the enclosing service's _imageServiceUrl from the background
   	 * thread.
   	 */
   	class QueryImageService extends AsyncTask<Void, Void, Void>
	{
		private String _url;

		public QueryImageService(String url)
		{
			_url = url;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// keep the root url as fallback when the service gives no url
				String serviceUrl = queryCacheService(_url);
				if (!TextUtils.isEmpty(serviceUrl))
					_imageServiceUrl = serviceUrl;
			}
			catch (Exception e)
			{
				// Any failure, including network errors, leaves the URL unchanged.
				Logger.error("ImageService", "Getting image cache url failed", e);
			}
			return null;
		}
	}

	public Bitmap getBitmapWithSize(Guid imageId, int scaleType, int width, int height, String ext) 
			throws ClientProtocolException, IOException
	{
		InputStream is;
		String imageName = getImageName(imageId, scaleType, width, height, ext);
		
		// A hit is decoded at the requested size, using the caller's width and height rather than
		// the 1 by 1 in a MAXSIZE name.
		Bitmap image = _cache.getImage(imageName, width, height);
		if (image == null)
		{
			String imageUrl = UrlUtility.combine(_imageServiceUrl, imageName);
			is = requestStreamByHttpGet(imageUrl);
			// Null when the service answers with a status other than 200.
			if (is == null)
				return null;
			try
			{
			
			if(is.markSupported())
			{
				// Marking with the largest limit lets the stream be rewound after saveImage has
				// read it to the end, so the body is decoded without rereading the file. A fresh
				// download is decoded at full size in both branches.
				is.mark(Integer.MAX_VALUE);
				_cache.saveImage(imageName, is);
				is.reset();
				image = BitmapFactory.decodeStream(is);
			}
			else
			{
				_cache.saveImage(imageName, is);
				image = _cache.getImage(imageName);
			}
			}
			finally
			{
				// Closing in finally releases the HTTP stream even when saving or decoding throws.
				is.close();
			}
		}
		return image;
	}
	
	/**
	 * Same flow as getBitmapWithSize, except that cache hits are also decoded at full size.
	 */
	public Bitmap getBitmap(Guid imageId, int scaleType, int width, int height, String ext) 
			throws ClientProtocolException, IOException 
	{
		InputStream is;
		String imageName = getImageName(imageId, scaleType, width, height, ext);
		
		Bitmap image = _cache.getImage(imageName);
		if (image == null)
		{
			String imageUrl = UrlUtility.combine(_imageServiceUrl, imageName);
			is = requestStreamByHttpGet(imageUrl);
			if (is == null)
				return null;
			try
			{
			
			if(is.markSupported())
			{
				is.mark(Integer.MAX_VALUE);
				_cache.saveImage(imageName, is);
				is.reset();
				image = BitmapFactory.decodeStream(is);
			}
			else
			{
				_cache.saveImage(imageName, is);
				image = _cache.getImage(imageName);
			}
			}
			finally
			{
				is.close();
			}
		}
		return image;
	}
   
    /**
     * On status 200 returns the open body stream, which the caller must close.
     */
    private InputStream requestStreamByHttpGet(String url) throws ClientProtocolException, IOException {
    	HttpGet httpGet = new HttpGet(url);
    	HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), TIMEOUT);
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpResponse httpResp = httpClient.execute(httpGet);
    	if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    	      HttpEntity httpEntity = httpResp.getEntity();
    	      return httpEntity.getContent();
    	} else {    	    
    	      // Consumes the body before shutting down the connection manager, then returns null
    	      // to signal a miss.
    	      if (httpResp.getEntity() != null)
    	    	  httpResp.getEntity().consumeContent();
    	      httpClient.getConnectionManager().shutdown();
    	      return null;
    	}
  }
    
}
