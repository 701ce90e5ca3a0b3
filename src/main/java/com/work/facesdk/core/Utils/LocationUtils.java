/*
 * Reads the device's last cached coordinates and returns them as strings in a LocationBean,
 * without asking for a new fix. It picks the first of network, GPS and passive that is enabled,
 * then falls back through every enabled provider until one has a cached location. Whenever no
 * enabled provider, no location permission or no cached fix is found, the caller gets a
 * LocationBean with nothing set on it.
 */
package com.work.facesdk.core.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.work.facesdk.core.Bean.LocationBean;

import java.util.List;

/**
 * @Description: 获取地址
 */
public class LocationUtils {

    /**
     * 获取当前定位点的经纬度
     */
    @SuppressLint("MissingPermission")
    public static LocationBean getLoation(Activity context) {
        // Everything sits inside the try, so a runtime failure reaches the caller as an empty bean
        // rather than an exception.
        try {
            //获取地理位置管理器
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //获取所有可用的位置提供器
            List<String> providers = mLocationManager.getProviders(true);
            String locationProvider = null;
            // getProviders(true) lists only enabled providers, so an empty list means there is
            // nothing to query.
            if (providers.size() == 0) {
                return new LocationBean();
            } else {
                // If no enabled provider is one of these three, locationProvider stays null and
                // the bean is returned with no coordinates.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    //如果是Network
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    //如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                    locationProvider = LocationManager.PASSIVE_PROVIDER;
                }
            }
            LocationBean bean= new LocationBean();
            // Either fine or coarse permission is enough, and without both the lookup is skipped.
            if (locationProvider != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                //获取Location
                Location location = mLocationManager.getLastKnownLocation(locationProvider);
                //没有缓存的位置时依次试其他位置提供器
                for (int i = 0; location == null && i < providers.size(); i++) {
                    // If the chosen provider has no cached fix, this tries each enabled provider
                    // in list order, the chosen one included, and stops at the first non-null
                    // result.
                    location = mLocationManager.getLastKnownLocation(providers.get(i));
                }
                // When no provider had a cached fix, location is still null here, and the
                // resulting NullPointerException falls to the catch.
                double longitude = location.getLongitude();    //经度
                double latitude = location.getLatitude();    //纬度
                // The coordinates are stored as decimal strings through concatenation, so 31.2
                // becomes "31.2".
                bean.setLatitude(latitude+"");
                bean.setLongitude(longitude+"");
            }
            return bean;
        } catch (Exception e) {
            return new LocationBean();
        }


    }


}
