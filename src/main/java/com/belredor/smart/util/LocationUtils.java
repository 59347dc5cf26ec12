/*
 * Lazily created single instance that, once a location permission is held, reads the network
 * provider's last known fix, logs it, and registers a listener for further network fixes. Each fix
 * or provider event passes through updateShow, which only writes to the log. lm is set only in
 * getLocation, so removeListener has nothing to unregister until getLocation has got past the
 * permission check. The listener field is one shared object, so the listener registered in
 * getLocation is the same one removeListener takes off.
 */
package com.belredor.smart.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class LocationUtils {
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static LocationUtils instance;

    private LocationManager lm;
    /**
     * Only the first non-null context given to getLocation is kept; later calls do not replace it,
     * though the permission check and the service lookup use the argument of each call.
     */
    private Context context;

    //获取单例
    public static LocationUtils getInstance(){
        if(null == instance){
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * 1.获取系统服务
     * 2.使用基站定位
     * 3.获取位置信息
     * 4.监听位置变化
     */
    public void getLocation(Context context){
        if(null == this.context){
            this.context = context;
        }


        //检查权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // With neither fine nor coarse permission granted, the method returns before lm is
            // set, so no listener is registered.
            return;
        }


        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //使用基站定位信息
        String provider = LocationManager.NETWORK_PROVIDER;

        //第一次获取位置信息
        Location location = lm.getLastKnownLocation(provider);
        // getLastKnownLocation returns null when the provider has no cached fix; updateShow then
        // logs the placeholder line.
        updateShow(location);

        //参1：位置提供器类型，参2：更新位置的最小时间间隔，参3：最小距离变化，当小于这个距离时不会触发更新位置信息
        lm.requestLocationUpdates(provider, 2000, 8, locationListener);
    }


    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updateShow(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        //需要权限
        @SuppressLint("MissingPermission")
        @Override
        public void onProviderEnabled(String provider) {
            // Re-reads the cached fix when the provider is switched back on.
            updateShow(lm.getLastKnownLocation(provider));
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Null makes updateShow log its placeholder line.
            updateShow(null);

        }
    };


    private void updateShow(Location location){

        if(null != location){
            String log = "经度：" + location.getLongitude() + "\n";
                   log += "纬度：" + location.getLatitude() + "\n";
                   log += "高度：" + location.getAltitude() + "\n";
                   log += "速度：" + location.getSpeed() + "\n";
                   log += "方向：" + location.getBearing() + "\n";
                   log += "定位精度：" + location.getAccuracy() + "\n";



            LogUtil.i("当前的位置信息：\n" + log);

        }else{
            LogUtil.i("==");
        }

    }



    public void removeListener(){

        if(null != lm){
            // The same listener object passed to requestLocationUpdates must be given here for the
            // updates to stop.
            lm.removeUpdates(locationListener);
        }

    }

}
