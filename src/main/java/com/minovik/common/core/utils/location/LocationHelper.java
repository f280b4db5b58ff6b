/*
 * Keeps the device's latest location in a singleton, taken either from an Android location
 * provider or, when location permission is missing, from a lookup keyed by the public IP address.
 * Call init first: startLocating uses the LocationManager and Context that init stores.
 * startLocating picks the network provider, then GPS; it uses the last known fix when there is one
 * and otherwise listens for updates. Each new device fix or IP result is stored and the registered
 * callback's onUpdated is called. The latitude and longitude getters prefer the device fix, then
 * the IP result, then an empty string.
 */
package com.minovik.common.core.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.minovik.common.core.api.beans.LocationResponse;
import com.minovik.common.core.utils.OkHttpClientUtil;
import com.minovik.common.core.utils.async.MinovikSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class LocationHelper {

    private final static String logTag = "LocationHelper";
    /**
     * Replaced by each startLocating call and cleared by stopLocating; while it is null, new
     * locations are still stored but nobody is told.
     */
    private LocationUpdatedCallback updateCallback;
    private Context context;
    private LocationManager locationManager;
    private Location currentLocation;
    private LocationResponse ipLocationResponse;

    /**
     * Registered in startLocating only when there is no last known fix, and removed by
     * stopLocating. Null fixes are ignored, so currentLocation is never reset to null by this
     * listener.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@Nullable Location location) {
            if (location != null) {
                currentLocation = location;
                if (updateCallback != null) {
                    updateCallback.onUpdated();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public static class Singleton {
        private static final LocationHelper instance = new LocationHelper();

        private Singleton() {
        }
    }

    public static LocationHelper get() {
        return LocationHelper.Singleton.instance;
    }

    /**
     * Must be called before startLocating, which dereferences locationManager; the stored context
     * is also used for the permission checks and by the Geocoder.
     */
    public void init(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocating(@NonNull LocationUpdatedCallback callback) {
        updateCallback = callback;
        // Passing true returns only the enabled providers, so a provider the user has switched off
        // is never chosen.
        List<String> providers = locationManager.getProviders(true);
        String locProvider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locProvider = LocationManager.GPS_PROVIDER;
        } else {
            // With neither provider enabled, the method returns without a callback and without an
            // IP lookup.
            return;
        }

        // On API levels below 23 the runtime check is skipped, because there location permissions
        // are granted at install time. On newer levels, holding either fine or coarse permission
        // is enough to continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The IP lookup runs asynchronously, so the callback fires later on the main scheduler
            // or never if the request fails.
            refreshCurrentLocationByIp();
            return;
        }

        // May return an old fix; when one exists, no listener is registered and no further updates
        // arrive from this call.
        Location location = locationManager.getLastKnownLocation(locProvider);

        if (location != null) {
            currentLocation = location;
            if (updateCallback != null) {
                updateCallback.onUpdated();
            }
        } else {
            //Listen to new location.
            locationManager.requestLocationUpdates(locProvider, 3000, 1, locationListener);
        }
    }

    public void stopLocating() {
        // If init never ran, this does nothing and the previous callback is kept.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            updateCallback = null;
        }
    }

    @Nullable
    public Location getCurrentLocation() {
        return currentLocation;
    }

    public LocationResponse getCurrentLocationResponse() {
        return ipLocationResponse;
    }

    /**
     * Reverse-geocodes only the device fix, not the IP result, asking for at most one address.
     * Geocoder.getFromLocation blocks, so call this off the main thread. It returns null when
     * there is no fix or when any exception is thrown.
     */
    @Nullable
    public List<Address> getCurrentAddress() {
        try {
            List<Address> addresses = null;
            if (currentLocation != null) {
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                addresses = coder.getFromLocation(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        1);
                String addressLog = addresses.toString();
            }


            return addresses;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLatitude() {
        // Example: with a device fix at 31.2 this gives "31.2"; with no fix but an IP response it
        // gives that response's latitude text; with neither it gives "".
        return currentLocation != null ? String.valueOf(currentLocation.getLatitude()) : ipLocationResponse != null ? ipLocationResponse.getLatitudeOrLongitude(true) : "";
    }

    public String getLongitude() {
        return currentLocation != null ? String.valueOf(currentLocation.getLongitude()) : ipLocationResponse != null ? ipLocationResponse.getLatitudeOrLongitude(false) : "";
    }

    /**
     * The IP fetch and the location query both run on the NETWORKING scheduler, and the result is
     * delivered on MAIN. Errors are only printed and leave the stored state unchanged. The
     * subscription is not kept, so it cannot be cancelled.
     */
    public void refreshCurrentLocationByIp() {
        fetchPublicIp().flatMap(LocationHelper::requestLocationByIp)
                .subscribeOn(MinovikSchedulers.NETWORKING)
                .observeOn(MinovikSchedulers.MAIN)
                .subscribe(this::applyLocationResponse, LocationHelper::printError);
    }

    private Observable<String> fetchPublicIp() {
        return Observable.create(LocationHelper::emitPublicIp);
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole response
     * body as a single token.
     */
    private static void emitPublicIp(ObservableEmitter<String> emitter) throws Exception {
        try (Scanner scanner = new Scanner(new URL(OkHttpClientUtil.redirect("https://api.ipify.org")).openStream(), "UTF-8")) {
            emitter.onNext(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();

    }

    private static Observable<LocationResponse> requestLocationByIp(String ip) throws Exception {
        return LocationApiRetrofit.getInstance().getApiService()
                .getLocation(ip, "json", "YOUR_AMAP_API_KEY");
    }

    /**
     * Runs on the main scheduler and overwrites any earlier IP result; the device fix, if present,
     * still takes priority in getLatitude and getLongitude.
     */
    private void applyLocationResponse(LocationResponse response) throws Exception {
        ipLocationResponse = response;
        if (updateCallback != null) {
            updateCallback.onUpdated();
        }
    }

    private static void printError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    public interface LocationUpdatedCallback {
        void onUpdated();
    }
}
