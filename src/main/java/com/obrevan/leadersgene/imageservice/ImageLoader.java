/*
 * Shows images for url keys in views. It looks first in an in-memory cache, and otherwise queues a
 * task on a five-thread pool that reads the file cache or downloads into it. The view-to-url map
 * records the latest request per view. The worker and the posted displayer both check it and drop
 * their result if the view has since been given another url. An optional callback fires after
 * display.
 */
package com.obrevan.leadersgene.imageservice;

import android.common.ImageUtility;
import android.common.StorageUtility;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url for CacheableImageView frames and plain ImageViews: memory cache, then file
 * cache, then a download into the file cache.
 */
public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys let views be collected once nothing else holds them; the map is synchronized
     * because worker threads read it while the calling thread writes.
     */
    private Map<View, String> imageViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
    ExecutorService executorService;
    Handler handler = new Handler();//handler to display images in UI thread
    /**
     * When positive, this resource is shown while a load is queued and when loading yields null;
     * zero leaves the view untouched.
     */
    public static int stub_id = 0;
    OnLoadImageCompleted _onLoadImageCompleted;
    public ImageLoader(Context context){
        fileCache = new FileCache(context);
        executorService= Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, CacheableImageView imageView)
    {
        display(url, imageView);
    }

    public void DisplayImage(String url, CacheableImageView imageView, OnLoadImageCompleted onLoadImageCompleted)
    {
        // The callback is held in the field only around display, so both the memory-hit path and a
        // PhotosLoader built inside queuePhoto pick it up; clearing it keeps later calls without a
        // callback from reusing it.
        _onLoadImageCompleted=onLoadImageCompleted;
        display(url, imageView);
        _onLoadImageCompleted=null;
    }

    /**
     * Same as for a CacheableImageView, for a plain ImageView such as a list row's preview.
     */
    public void DisplayImage(String url, ImageView imageView)
    {
        display(url, imageView);
    }

    private void display(String url, View imageView)
    {
        // Registering the url first makes this the view's current request. An older queued task
        // for the same view then sees a mismatch and gives up.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null){
            setImageBitmap(imageView, bitmap);
            if(_onLoadImageCompleted!=null) _onLoadImageCompleted.OnLoadImageCompleted();
        }
        else
        {
            queuePhoto(url, imageView);
            if(stub_id>0)setImageResource(imageView, stub_id);
        }
    }

    private void queuePhoto(String url, View imageView) {
        executorService.submit(new PhotosLoader(url, imageView));
    }

    /** Shows a bitmap in either kind of view. */
    private static void setImageBitmap(View imageView, Bitmap bitmap) {
        if(imageView instanceof CacheableImageView)
            ((CacheableImageView)imageView).setImageBitmap(bitmap);
        else
            ((ImageView)imageView).setImageBitmap(bitmap);
    }

    private static void setImageResource(View imageView, int id) {
        if(imageView instanceof CacheableImageView)
            ((CacheableImageView)imageView).setImageResource(id);
        else
            ((ImageView)imageView).setImageResource(id);
    }

    //Task for the queue: one url for one view
    class PhotosLoader implements Runnable {
        String url;
        View imageView;
        /**
         * Copied when the task is constructed, while DisplayImage still holds the callback in the
         * outer field.
         */
        OnLoadImageCompleted onLoadImageCompleted=_onLoadImageCompleted;
        PhotosLoader(String url, View imageView){
            this.url=url;
            this.imageView=imageView;
        }

        @Override
        public void run() {
            try{
                // Checked before the slow fetch and again after caching, so a bitmap fetched for a
                // reused view still enters the memory cache but is not shown.
                if(imageViewReused(url, imageView))return;
                Bitmap bmp=getBitmap(url);
                memoryCache.put(url, bmp);
                if(imageViewReused(url, imageView))return;
                BitmapDisplayer bd=new BitmapDisplayer(bmp, url, imageView);
                bd.onLoadImageCompleted=onLoadImageCompleted;
                handler.post(bd);
            }catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    /**
     * Returns a decoded file-cache hit, or else downloads into the cache file and decodes that.
     * Any throwable yields null, and an OutOfMemoryError also empties the memory cache.
     */
    private Bitmap getBitmap(String url)
    {
        File f=fileCache.getFile(url);

        //from file cache
        Bitmap b = ImageUtility.decodeFile(f);
        if(b!=null)
            return b;

        //from web
        try {
            Bitmap bitmap=null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is=null;
            OutputStream os=null;
            boolean copied=false;
            try {
                is=conn.getInputStream();
                os = new FileOutputStream(f);
                StorageUtility.copyStream(is, os);
                // Closing here and nulling os means the finally block closes it again only after a
                // failure.
                os.close();
                os=null;
                copied=true;
            } finally {
                if(os!=null) try{os.close();}catch(Exception e){}
                if(is!=null) try{is.close();}catch(Exception e){}
                conn.disconnect();
                // A copy that did not complete has its file deleted, so a truncated download is
                // not left in the file cache.
                if(!copied) f.delete();
            }
            bitmap = ImageUtility.decodeFile(f);
            return bitmap;
        } catch (Throwable ex){
           ex.printStackTrace();
           if(ex instanceof OutOfMemoryError)
               memoryCache.clear();
           return null;
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        String url;
        View imageView;
        OnLoadImageCompleted onLoadImageCompleted;
        public BitmapDisplayer(Bitmap b, String u, View p){bitmap=b;url=u;imageView=p;}

        @Override
        public void run()
        {
            // Rechecked when the displayer runs, because the view may have been rebound after this
            // task was posted.
            if(imageViewReused(url, imageView))
                return;
            if(bitmap!=null)
                setImageBitmap(imageView, bitmap);
            else
            if(stub_id>0)
                setImageResource(imageView, stub_id);
            // Fires after a null result too, but not when the view was reused.
            if(onLoadImageCompleted!=null)
                onLoadImageCompleted.OnLoadImageCompleted();
        }
    }

    boolean imageViewReused(String url, View imageView){
        String tag=imageViews.get(imageView);
        // A view that was never registered counts as reused. If a view asked for A and then B, the
        // map holds B, and the task for A returns without showing anything.
        return tag == null || !tag.equals(url);
    }

    /**
     * The view-to-url map is left alone, so tasks already queued still deliver their results.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
