/*
 * Creates the process-wide database adapter, image loader and network manager once in onCreate and
 * hands them out through getters. The getters return null until onCreate has run. The Handler is
 * created with the application object. On low memory the image cache is cleared.
 */
package com.welreno.rcc;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;

import com.welreno.rcc.cache.ImageLoader;
import com.welreno.rcc.net.NetManager;

public class ZebraApplication extends Application{
	private ZebraDbAdapter zdb=null;
	private Handler h=new Handler();
	private ImageLoader il=null;
	private NetManager nm=null;
	public ZebraDbAdapter getDB(){
		return zdb;
	}
	public Handler getH() {
		return h;
	}
	public ImageLoader getImageLoader(){
		return il;
	}
	public NetManager getNetManager(){
		return nm;
	}
	@Override
	public final void onCreate() {
		super.onCreate();
		L.w(L.info(this));
		if(zdb==null){
			zdb=new ZebraDbAdapter();
			// The adapter must be opened before the network manager starts, because start receives
			// it.
			zdb.open(this);
		}
		if(il==null){
			il=new ImageLoader(this);
		}
		if(nm==null){
			nm=new NetManager();
			nm.start(zdb);
		}
	}
	@Override
	public final void onTerminate() {
		L.d("onTerminate");
		super.onTerminate();
	}
	@Override
	public final void onLowMemory() {
		L.d("onLowMemory");
		super.onLowMemory();
		if(il!=null){
			il.clearAllCache();
		}
	}
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		L.d("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
}
