/*
 * A WebView that shows one local image file by wrapping it in a generated HTML page. The page
 * holds a single img tag sized to at most 100 pixels per side. Settings are applied once from
 * every constructor, and a load error replaces the background with a default attachment drawable.
 */
package com.obrevan.leadersgene.coachee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrevan.leadersgene.coachee.R;

import java.io.File;

/**
 * Webview加载图片webView
 */
public class GifWebView extends WebView {

	public GifWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifWebView(Context context) {
		super(context);
		init();
	}

	// =======private method=====
	private void init() {
		this.getSettings().setLoadWithOverviewMode(true); // 可根据页面大小自动调节
		this.setVerticalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				GifWebView.this.setBackgroundResource(R.drawable.default_image_attachment);
			}
		});
	}

	// ========public method=======
	public void setGif(String path) {
		// 如果文件不可用
		if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
			// An empty path or a missing file leaves the current content as it is.
			return;
		}
		// 否则加载
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 此处是为了防止单张图片过大，造成webView的空间不够，默认减小一半
			while (height > 100 || width > 100) {
				height /= 2;
				width /= 2;
			}
			// The pixels are no longer needed, because the WebView reads the file itself through
			// the URL in the page.
			bitmap.recycle();
			// 调整后重点：根据文件地址填充html，在加载
			String html = "<html><body><img src=\"file://" + path
					+ "\" alt=\"Pulpit rock\" width=\"" + width + "\" height=\""
					+ height + "\"></body></html>";
			String mimeType = "text/html";
			String encoding = "utf-8";
			loadDataWithBaseURL(null, html, mimeType, encoding, null);
		}
	}

}
