/*
 * Sets up process-wide state once at launch: it stores the application context in a static field,
 * applies a saved language, configures the shared image loader, selects the server base URL and
 * restores the session token. Other classes read these static fields, so they hold values only
 * after onCreate has run.
 */
package com.talvaro.helper;

import android.app.Application;
import android.content.Context;

import com.talvaro.model.receivefromserver.Configuration;
import com.talvaro.model.receivefromserver.TalvaRoUser;
import com.talvaro.model.receivefromserver.ICCIDData;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TalvaRoApplication extends Application {

	public static Context context;
	public static AsyncHttpClient client;
	public static TalvaRoUser user;
	public static ICCIDData simCardData;
	public static Configuration configuration;
	/**
	 * Starts at 1 and is not changed here.
	 */
	public static float screenDPI = 1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initSettings();
	}
	
	public void initSettings(){
		// Assigned first because InternalMemory reads preferences through this context, as the
		// session token lookup below does.
		context = getApplicationContext();
		setLang();
		setImageLoader();
		if(GlobalSettings.debugging)
		GlobalSettings.server_base_url = GlobalSettings.server_base_url_DEV;
		else
		GlobalSettings.server_base_url = GlobalSettings.server_base_url_PROD;
		
		GlobalSettings.passphaseToken=InternalMemory.getStringData(GlobalSettings.sessionTokenTag);
	}
	
	public void setImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		// The memory cache is the smaller of 200 MB and an eighth of the maximum heap; with a 256
		// MB heap, that is 32 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(10)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize((int) Math.min(200 * 1024 * 1024, Runtime.getRuntime().maxMemory() / 8)) //200MB at most, an eighth of the heap
		.defaultDisplayImageOptions(defaultOptions)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.memoryCacheExtraOptions(20000, 14000)
		.build();
		
		ImageLoader.getInstance().init(config);
	}
	public void setLang(){
		// Only a non-negative code is used, as an index into localeLang.
		if(HelperFunction.getLanguage()>=0){
			int langCodeNum=HelperFunction.getLanguage();			
			HelperFunction.changeLanguage(getApplicationContext(),HelperFunction.localeLang[langCodeNum], langCodeNum);
		}
	}
	
}
