package com.zaltaro;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//跳转到新的activity的时候调用addActivity，关闭activity的时候调用removeActivity
public class ActivityManager 
{
	private String signupSigninActivityName;
	public static ActivityManager instance = null;
	HashMap<String, Activity> map = new HashMap<String, Activity>();

	public static ActivityManager getInstance()
    {
        synchronized(Settings.class)
        {
            if(instance == null)
            {
            	instance = new ActivityManager();
            }
            
            return instance;
        }
    }
	
	public int getSize()
	{
		return map.size();
	}
	
	public void closeAllActivity()
	{
		Iterator<Map.Entry<String, Activity>> iter = map.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, Activity> entry = iter.next();
			Activity activity = entry.getValue();
			activity.finish();
			iter.remove();
		}
	}
	
	public void closeAllActivityKeepThis(String activityName)
	{
		Iterator<Map.Entry<String, Activity>> iter = map.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, Activity> entry = iter.next();
			String key = entry.getKey();
			if(key.equals(activityName) == false)
			{
				Activity activity = entry.getValue();
				activity.finish();
				iter.remove();
			}
		}
	}
	
	public void closeAllKeepSignupSignin()
	{
		Log.i("HashMap", "before " + map.size());
		Iterator<Map.Entry<String, Activity>> iter = map.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, Activity> entry = iter.next();
			String key = entry.getKey();
			if(key.equals(signupSigninActivityName) == false)
			{
				Activity activity = entry.getValue();
				activity.finish();
				iter.remove();
			}
		}
		Log.i("HashMap", "after " + map.size());
	}
	
	public void setSignupSigninActivityName(String name)
	{
		Log.i("HashMap", "setSignupSigninActivityName " + name);
		this.signupSigninActivityName = name;
	}
	
	public void addActivity(String activityName, Activity activity)
	{
		Log.i("HashMap", "add " + activityName);
		map.put(activityName, activity);
	}
	
	public void removeActivity(String activityName)
	{
		Log.i("HashMap", "remove " + activityName);
		Iterator<Map.Entry<String, Activity>> iter = map.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, Activity> entry = iter.next();
			String key = entry.getKey();
			if(key.equals(activityName))
			{
				Activity activity = entry.getValue();
				activity.finish();
				iter.remove();
				break;
			}
		}
	}
}
