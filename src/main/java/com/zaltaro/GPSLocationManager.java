package com.zaltaro;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solrovel.networkpackage.ReportLocationData;
import com.zaltaro.network.NetworkSetting;

public class GPSLocationManager implements LocationListener {
	
	public static GPSLocationManager instance = null;
    
    public LocationManager locationManager = null;
    
    private Context context;
    
    private final int GPS_UPDATE_INTERVAL = 1000 * 60 * 20;
    
    boolean gps_enabled = false;
	boolean network_enabled = false;
	
	long lastReportLocationTime = -1;
    
    public static GPSLocationManager getInstance()
    {
        synchronized(GPSLocationManager.class)
        {
            if(instance == null)
            {
            	instance = new GPSLocationManager();
            }
            
            return instance;
        }
    }
    
    public boolean isOpenedGPS()
    {
    	if(locationManager != null)
    	{
    		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public void requestLocationUpdates()
    {
    	gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	
    	if(network_enabled)
    	{
    		Criteria criteria = new Criteria();
        	criteria.setPowerRequirement(Criteria.POWER_LOW);//低耗电模式
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_UPDATE_INTERVAL, 0, this);
    	}
    	else if(gps_enabled)
    	{
    		Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, 0, this);
    	}
    	else
    	{
    		// no provider enabled yet, try again later
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					requestLocationUpdates();
				}
			}, GPS_UPDATE_INTERVAL);
    	}
    }
    
    public void init(Context context)
    {
    	this.context = context;
    	
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		requestLocationUpdates();
    }
    
    public Location getLastLocation()
    {
    	if(network_enabled)
    	{
    		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	}
    	else if(gps_enabled)
    	{
    		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	}
    	else
    	{
    		return null;
    	}
    }
    
    @Override
	public void onLocationChanged(Location location) {
    	
    	try {
			if(Settings.instance == null)
			{
				System.exit(0);
			}
			
			if (location != null) {
				
				if(Settings.getInstance().logined == true)
				{
					{
						ReportLocationData data = new ReportLocationData(Settings.getInstance().user.user_id, 
								location.getLongitude() + "", location.getLatitude() + "");
						
						NetworkSetting.sendRequest(data, "http://apps1.shopservice.example/cms/index.php?r=api/reportLocation", context, null);
					}
				}
					
				
			}
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("GPSLocation", "onStatusChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("GPSLocation", "onProviderEnabled");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("GPSLocation", "onProviderDisabled");
	}
}
