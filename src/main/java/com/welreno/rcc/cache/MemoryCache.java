/*
 * Keeps decoded drawables by key in access order, bounded by total bitmap bytes at a quarter of
 * the maximum heap. put marks a new RecyclingBitmapDrawable as cached and releases the one it
 * replaces, then checkSize evicts from the least recently used end until the total fits. Eviction
 * and clear release their entries too. Public methods synchronize on the instance.
 */
package com.welreno.rcc.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.welreno.rcc.L;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	
    /**
     * The true flag orders by access: get moves an entry to the end, so iteration starts at the
     * least recently used.
     */
    private Map<String, BitmapDrawable> cache = Collections.synchronizedMap(new LinkedHashMap<String, BitmapDrawable>(10, 1.5f, true));
    /**
     * Only a default; the constructor replaces it.
     */
    private long limit = 16777216L;//max memory in bytes
    
    public MemoryCache(){
        //use 25% of available heap size
        setLimit(Runtime.getRuntime().maxMemory()/4);
    }
    
    public void setLimit(long new_limit){
        limit=new_limit;
        L.i("MemoryCache will use up to " + (double)limit/1024./1024. + " MB");
    }
    
    public synchronized BitmapDrawable get(String id){
    	
    	try{
	        if(!cache.containsKey(id))
	            return null;
	        return cache.get(id);        
    	}
    	catch(NullPointerException ex){
    		L.e(ex);
    		return null;
    	}
    }
    
    public synchronized void put(String id, BitmapDrawable bitmap){
    	
    	try{
    		
    		BitmapDrawable old_bitmap = null;
    		
	    	if(cache.containsKey(id))
	            old_bitmap = cache.get(id);
	    	
	        cache.put(id, bitmap);
	        
	        //hold
	        if(bitmap instanceof RecyclingBitmapDrawable){
	        	((RecyclingBitmapDrawable) bitmap).setCached(true);
	        }
	        
	        //release
	        if(old_bitmap instanceof RecyclingBitmapDrawable){
	        	((RecyclingBitmapDrawable) old_bitmap).setCached(false);
	        }
	                
	        checkSize();
    	}
    	catch(Throwable t){
    		L.th(t);
    	}
    }
    
    private void checkSize() {
    	
        // The total is summed over all entries on every put. The entry just put sits last, so it
        // goes only if every older one has been evicted and the total still exceeds the limit.
        long sz = getSize();
    	L.i("cache size = " + (double)sz/1024./1024. + " MB length = " + cache.size());
    	
        if(sz > limit){
            Iterator<Map.Entry<String, BitmapDrawable>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
            while(sz > limit && iter.hasNext()){
                Map.Entry<String, BitmapDrawable> entry = iter.next();
                BitmapDrawable d = entry.getValue();
                
                if(d instanceof RecyclingBitmapDrawable){
                	((RecyclingBitmapDrawable) d).setCached(false);                	
                }

                iter.remove();
                sz -= getSizeInBytes(d);
            }
        }        
    }
    
    private long getSize(){
        long size = 0;
        Iterator<BitmapDrawable> i = cache.values().iterator();
        while( i.hasNext() ){
            BitmapDrawable b = i.next();
            size += getSizeInBytes(b);
        }
        return size;
    }
    
    public synchronized void clear() {
    	    	
    	try{
    		
        	// Entries are released before the map is emptied, as eviction does.
        	for(BitmapDrawable d : cache.values()){
             	if(d instanceof RecyclingBitmapDrawable){
             	  ((RecyclingBitmapDrawable) d).setCached(false);                	
            	}
    	    }  
    		
            cache.clear();
            L.w("Clear all cache.");
            
    	}
    	catch(NullPointerException ex){
    		L.e(ex);
    	}
    }
    
    private long getSizeInBytes(BitmapDrawable d){
    	
    	if(d == null) return 0;
    	
        Bitmap b = d.getBitmap();
    	if(b == null) return 0;
    	
        // Bytes held by the pixels, row stride times rows: for example, 1000 by 800 at 4 bytes per
        // pixel gives 4000 times 800, which is 3,200,000.
        return b.getRowBytes() * b.getHeight();
    }
}
