/** Stand-in for the Baidu location SDK: the location client. start() hands Android's last
 * known fix (GPS, then network, then passive provider) to the registered listeners on the main
 * thread; stop() cancels a delivery not yet made. Coordinates are passed on as Android gives them. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = getLastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Delivers once per call, whatever the option says. The Baidu SDK keeps reporting at a
	 * scanSpan of 1000 ms or more and converts coordinates to the set coorType; this stub does
	 * neither.
	 */
	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private BDLocation getLastKnownLocation() {
		for (String provider : PROVIDERS) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null) {
				int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
						? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
				return new BDLocation(type, fix.getLatitude(), fix.getLongitude());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
	}
}
