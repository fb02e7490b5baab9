/*
 * Fetches images by id from a remote image service and caches them in the app's data directory.
 * getImageName builds a file name from id, scale type, size and extension. That name is both the
 * cache key and the last URL segment, so each request is looked up locally first and fetched by
 * HTTP GET only on a miss.
 */
package com.obrevan.leadergene.common.utils;

import android.app.Application;
import android.common.Guid;
import android.common.UrlUtility;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageService {
	
	/**
	 * Connection timeout in milliseconds, which is 20 seconds.
	 */
	public static final int TIMEOUT = 20 * 1000;
	
	public String _imageServiceUrl;
	
	private ImageLocalCache _cache;
	
	public ImageService(Application app, String imageRootUrl) {
		_cache = new ImageLocalCache(app, false);
		// Without an application id, images are requested under a fixed "dir" path below the root
		// URL.
		_imageServiceUrl = UrlUtility.combine(imageRootUrl, "dir");
	}
	
	public ImageService(Application app, String imageRootUrl, Guid applicationId) {
		_cache = new ImageLocalCache(app, false);
		_imageServiceUrl = UrlUtility.combine(imageRootUrl, applicationId.toString());
	}
	
	public String getImageName(Guid imageId, int scaleType, int maxWidth, int maxHeight, String extendName) {
		if(scaleType == ImageScaleType.MAXSIZE) {
			// MAXSIZE ignores the requested size. Arguments of 5, 200, 100 and "jpg" give
			// "id_5_1_1.jpg", so every MAXSIZE request for one id and extension shares one file.
			maxWidth = maxHeight = 1;
		}
		// For example, scale type 1, 200 by 100 and "png" give "id_1_200_100.png".
		return imageId.toString() + 
				"_" + scaleType + 
				"_" + maxWidth + 
				"_" + maxHeight +
				"." + extendName;
	}
	
	public String getImageUrl(Guid imageId, int scaleType, int maxWidth, int maxHeight, String extendName) {
		return UrlUtility.combine(_imageServiceUrl, 
				getImageName(imageId, scaleType, maxWidth, maxHeight, extendName));
	}
	
	public Bitmap getBitmapOnlyInCache(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if(bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}
	
	public Bitmap getBitmap(Guid imageId, int scaleType, int maxWidth, int maxHeight, String extendName) throws ClientProtocolException, IOException {
		String filename = getImageName(imageId, scaleType, maxWidth, maxHeight, extendName);
		Bitmap bitmap = _cache.getImage(filename);
		if(bitmap == null) {
			String url = UrlUtility.combine(this._imageServiceUrl, filename);
			InputStream input = requestStreamByHttpGet(url);
			// A null stream means the server did not answer 200, and null is returned.
			if(input != null) {
				try {
					if(input.markSupported()) {
						// Marking before the save and resetting after it lets the same bytes be
						// decoded without a second download. Integer.MAX_VALUE keeps the mark
						// valid for any image size.
						input.mark(Integer.MAX_VALUE);
						_cache.saveImage(filename, input);
						input.reset();
						bitmap = BitmapFactory.decodeStream(input);
					}
					else {
						_cache.saveImage(filename, input);
						// Here saving uses up the stream, so the bitmap is decoded back from the
						// cached file.
						bitmap = _cache.getImage(filename);
					}
				} finally {
					// Closing in finally releases the response stream even when saving or decoding
					// throws.
					input.close();
				}
			}
		}
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	private InputStream requestStreamByHttpGet(String url) throws IOException {
		HttpGet httpRequest = new HttpGet(url); 
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), ImageService.TIMEOUT);
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResp = client.execute(httpRequest);
		if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// On 200 the open content stream is returned, and getBitmap closes it.
			return httpResp.getEntity().getContent();
		}
		if(httpResp.getEntity() != null) {
			// A non-OK body is drained before the connection manager is shut down.
			httpResp.getEntity().consumeContent();
		}
		client.getConnectionManager().shutdown();
		return null;
	}
}
