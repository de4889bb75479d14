/*
 * Shows images from URLs in ImageViews, keyed by URL plus an optional target size. DisplayImage
 * records the key each view last asked for, serves a hit from MemoryCache at once, or shows the
 * stub and queues a task on a thread pool. The task waits until no other task holds the same URL
 * and checks memory again. getDrawable then reads the FileCache file, or downloads into that file,
 * and decodes it, sampled down when a size was given. The result is stored in memory and posted
 * through the Handler, and it is set only if the view still wants that key.
 */
package com.welreno.rcc.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.welreno.rcc.L;
import com.welreno.rcc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Drawable shown while a load is pending and when a load yields nothing.
     */
    final int stub_id = R.drawable.rrclogo;
    
    private MemoryCache memoryCache=new MemoryCache();
    private FileCache fileCache;
    private Context cnt;
    /**
     * URLs a task is loading right now; a task adds its URL before loading and removes it
     * afterwards.
     */
    private Set<String> activeQuery = Collections.synchronizedSet(new HashSet<String>());
    /** The key each view was last asked to show. */
    private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Handler handler;
    private ExecutorService executorService;
    
    public ImageLoader(Context c)
    {
    	// The no-argument Handler binds to the calling thread's Looper, so the constructor must
    	// run on a thread that has one, and results are posted back to that thread.
    	handler = new Handler();
    	cnt = c;
        fileCache=new FileCache(c);
        // Twelve workers; a task waiting on a busy URL sleeps inside its worker, so waiting tasks
        // hold pool threads.
        executorService=Executors.newFixedThreadPool(12);
    }
    
    public void DisplayImage(String url, ImageView iv)
    {
    	DisplayImage(url, iv, 0, 0);
    }
    
    private static final String RESIZED_TAG = ".resized.";
    public void DisplayImage(String url, final ImageView iv, int w, int h)
    {
    	final int width = w;
    	final int height = h;
    	
    	String s = url;
    	// Only a size with both sides positive changes the key: for url u, 100 by 80 gives
    	// "u.resized.100x80", while 0 or a negative side loads at full size.
    	if(width > 0 && height > 0){
    		s = s + RESIZED_TAG + width + "x" + height;
    	}
    	
    	final String key = s;
    	// Recorded before the cache lookup, so a task still pending for an older key of this view
    	// finds the key changed and leaves the view alone.
    	views.put(iv, key);
        BitmapDrawable bitmap = memoryCache.get(key);
        if(bitmap != null) iv.setImageDrawable(bitmap); // view image
        else
        {
            queuePhoto(url, key, iv, width, height);
            iv.setImageResource(stub_id);
        }  	
    }
        
    private void queuePhoto(final String url, final String key, final ImageView iv, final int w, final int h)
    {
		executorService.submit(new Runnable() {
			
			private BitmapDrawable d = null;
			
			@Override
			public void run() {
				
				try{

					// wait while another task loads the same url
					while(true){
						// This waits on the url, not the key, so other sizes of the same url also
						// wait and then reuse the downloaded file. An interrupt is logged and
						// polling goes on. The url is taken in the same step as the check, so only
						// one task at a time holds it.
						if(!activeQuery.add(url)){
					        try {
					            Thread.sleep(250);
					        } catch (InterruptedException e) {
					        	L.e(e);
					        }
						}
						else{
							break;
						}
					}
					
					// Checked again after taking the URL, because a task for the same key that ran
					// meanwhile may have filled the cache.
					d = memoryCache.get(key);
					if(d == null){
						d = getDrawable(url, w, h);
						// A null result is stored as well; get then returns null, so a later
						// request for this key loads again.
						memoryCache.put(key, d);
					}	
					activeQuery.remove(url);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A view asked again since then (the key may be null) shows the later request.
							if(views.get(iv) != key){
								return;
							}
							if(d != null){
								iv.setImageDrawable(d);
							}
							else
							{
								iv.setImageResource(stub_id);
							}							
						}
					});																	
				}
				catch(Throwable t){
					L.th(t);
				}
			}
		});    	
    }
    
    private BitmapDrawable getDrawable(String url, int width, int height)
    {     
        // Looked up by URL alone, not by key, so every size of one URL reads the same file.
        File f=fileCache.getFile(url);
        Bitmap b = null;
        try {
        	// A missing or undecodable file gives null here and falls through to the download.
        	b = decodeFile(f, width, height);
        	if(b == null){	
        		L.i("srart load " + url);  	
	        	URL imageUrl = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	            conn.setConnectTimeout(30000);
	            conn.setReadTimeout(30000);
	            conn.setInstanceFollowRedirects(true);
	            InputStream is = conn.getInputStream();
	            OutputStream os = new FileOutputStream(f);
	            // A download cut short is not kept in the file cache.
	            if(copyStream(is, os)){
	            	b = decodeFile(f, width, height);
	            }
	            else{
	            	f.delete();
	            }
        	}
        	L.d("finish load " + url);
        }
        catch (Throwable t) {        	
        	L.th(t);
        	L.e(url);
        	// An OutOfMemoryError empties the memory cache to free bitmaps before null is
        	// returned.
        	if(t instanceof OutOfMemoryError){
        		memoryCache.clear();
        	}
        	b = null;
        }
        
        if(b != null){
            return new RecyclingBitmapDrawable(cnt.getResources(), b);
        }
        else{
        	return null;
        }
    }
        
    private Bitmap decodeFile(File f, int width, int height)
    {
    	Bitmap b = null;
    	
    	// No file means nothing downloaded yet, and null sends getDrawable to the network.
    	if(!f.exists()) return null;
        
    	try
    	{
    		// A first decode reads only the image size; a second decodes with a power-of-two
    		// sample size.
    		if(width > 0 && height > 0){

    			BitmapFactory.Options o = new BitmapFactory.Options();
    			o.inJustDecodeBounds = true;
    			FileInputStream stream1 = new FileInputStream(f);
    			BitmapFactory.decodeStream(stream1,null,o);
    			stream1.close();
    			
    			// halve the sample size until the image fits the requested bounds
    			int scale = 1;
    			int width_tmp = o.outWidth, height_tmp = o.outHeight;
    			// Example: a 1000 by 800 image with bounds 200 by 200 halves to 500x400, 250x200,
    			// then 125x100, giving scale 8.
    			while(width < width_tmp || height < height_tmp){
    				width_tmp/=2;
    				height_tmp/=2;
    				scale*=2;
    			}
    			
    	    	BitmapFactory.Options o2 = new BitmapFactory.Options();
    	    	o2.inSampleSize=scale;
    	    	
    			FileInputStream stream2 = new FileInputStream(f);
    			b = BitmapFactory.decodeStream(stream2, null, o2);
    			stream2.close();
    		}
    		else{
    			FileInputStream stream = new FileInputStream(f);
				b = BitmapFactory.decodeStream(stream);
				stream.close();
    		}					
    	}
    	catch (FileNotFoundException e) {
    		L.e(e);
    		b = null;
    	}
    	catch(IOException e){
    		L.e(e);
    		b = null;
    	}
    	
    	return b;    	
    	
    }

    static final int BUFFER_SIZE = 1024;
    /**
     * Closes both streams when the input ends. Errors are logged, not thrown; the result says
     * whether the copy was whole.
     */
    public static boolean copyStream(InputStream is, OutputStream os)
    {
        try
        {
            byte[] bytes=new byte[BUFFER_SIZE];
            while(true)
            {
              // read returns a negative count only at end of stream, which ends the loop.
              int count=is.read(bytes, 0, BUFFER_SIZE);
              if(count < 0) 
                  break;
              os.write(bytes, 0, count);
            }
            is.close();
            os.flush();
            os.close();
            return true;
        }
        catch(Exception ex){
        	L.e(ex);
        	return false;
        }
    }

    public void clearMemCache() {
    	memoryCache.clear();
    }
    
    public void clearAllCache() {
       // Empties memory and then the file cache, so later requests download again.
       memoryCache.clear();
       fileCache.clear();
    }
}
