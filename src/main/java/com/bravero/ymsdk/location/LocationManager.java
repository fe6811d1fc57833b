/*
 * Process-wide locator that runs at most one request at a time. Callers queue in waiting; a
 * request is answered from a last known fix under MAX_AGE_MILLIS, or from the first fix any
 * enabled non-passive provider delivers, or, at the timeout, from the stale fix. resolve geocodes
 * on a single background thread, converts the coordinates with wgs84ToGcj02, and posts to the main
 * thread. There, finish stores locModel, clears locating and notifies every queued listener by its
 * type. The state fields are read and written without locks; the Handler and the update listener's
 * looper keep their later changes on the main thread.
 */
package com.bravero.ymsdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bravero.ymsdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Finds where the device is, through the platform's location service, and names the place
 * through its geocoder. One per application. A recent last known fix is used at once; otherwise
 * the enabled providers are asked for a fix, and after {@link #TIMEOUT_MILLIS} without one an
 * older fix is used if there is one, else the request fails. Listeners hear the outcome on the
 * main thread.
 */
public class LocationManager {

    /** Hears the outcome as a result whose data is null on failure. */
    public interface LocCallback {
        void onFinish(LocStatusResult result);
    }

    public interface GetLocationListener {
        void onLocationChange(LocModel locModel);

        void onLocationFailed();
    }

    /**
     * 20 seconds of waiting for a fresh fix before falling back.
     */
    static final long TIMEOUT_MILLIS = 20 * 1000L;
    /**
     * A last known fix newer than 5 minutes is reported without asking any provider.
     */
    private static final long MAX_AGE_MILLIS = 5 * 60 * 1000L;

    private static LocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single daemon thread runs the geocoder calls one after another and never keeps the process
     * alive.
     */
    private final ExecutorService geocoder = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ymsdk-geocoder");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Holds Objects because three unrelated listener types are accepted; finish checks each type.
     */
    private final List<Object> waiting = new ArrayList<Object>();
    private LocModel locModel;
    /**
     * True from the start of a request until finish runs; later requests only join waiting.
     */
    private boolean locating;
    private LocationListener updateListener;
    private Runnable timeout;

    private LocationManager(Context context) {
        this.context = context;
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so no Activity outlives its screen here; the passed
            // context is used only if that is null.
            Context app = context.getApplicationContext();
            instance = new LocationManager(app != null ? app : context);
        }
        return instance;
    }

    /** The last fix, or null before the first one. */
    public LocModel getLocModel() {
        return locModel;
    }

    /**
     * Finds the location and tells the listener: a {@link LocationUpdateListener}, a
     * {@link GetLocationListener} or a {@link LocCallback}. Null only refreshes
     * {@link #getLocModel()}. Requests made while one runs share its outcome.
     */
    public void getLocation(Object listener) {
        if (listener != null) {
            // The listener is queued before the locating check, so a request joining a running one
            // still hears its outcome.
            waiting.add(listener);
        }
        if (locating) {
            return;
        }
        locating = true;
        final android.location.LocationManager system =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no location service the request fails at once, and locating is reset by finish.
        if (system == null) {
            finish(null);
            return;
        }
        try {
            final Location last = lastKnown(system);
            // Example: a fix 3 minutes old is resolved at once, while a 6-minute-old one triggers
            // provider updates and is kept as the fallback.
            if (last != null && System.currentTimeMillis() - last.getTime() < MAX_AGE_MILLIS) {
                resolve(last);
                return;
            }
            List<String> providers = new ArrayList<String>();
            for (String provider : system.getProviders(true)) {
                // The passive provider only relays fixes that others requested, so it is not asked
                // for updates.
                if (!android.location.LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    providers.add(provider);
                }
            }
            if (providers.isEmpty()) {
                // With no active provider, even a stale fix beats failing.
                if (last != null) {
                    resolve(last);
                } else {
                    finish(null);
                }
                return;
            }
            updateListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    stopUpdates(system);
                    resolve(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                // A time and distance of 0 ask for the first fix as soon as possible; the main
                // looper puts the callbacks on the main thread.
                system.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
            }
            timeout = new Runnable() {
                @Override
                public void run() {
                    stopUpdates(system);
                    if (last != null) {
                        resolve(last);
                    } else {
                        finish(null);
                    }
                }
            };
            // The timeout falls back to the stale fix, or fails when there is none.
            handler.postDelayed(timeout, TIMEOUT_MILLIS);
        } catch (SecurityException e) {
            stopUpdates(system);
            finish(null);
        }
    }

    /**
     * Picks the newest fix across all enabled providers, passive included, or null when none has
     * one.
     */
    private static Location lastKnown(android.location.LocationManager system) {
        Location best = null;
        for (String provider : system.getProviders(true)) {
            Location location = system.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Can be called more than once, because both fields are nulled after removal.
     */
    private void stopUpdates(android.location.LocationManager system) {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (updateListener != null) {
            system.removeUpdates(updateListener);
            updateListener = null;
        }
    }

    /** Names the place off the main thread, then reports the fix on it. */
    private void resolve(final Location location) {
        geocoder.execute(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                if (Geocoder.isPresent()) {
                    try {
                        // Place names are asked for in Locale.CHINA and only the best match is
                        // used; the geocoder gets the raw device coordinates.
                        List<Address> found = new Geocoder(context, Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            address = found.get(0);
                        }
                    } catch (IOException e) {
                        // A geocoder failure or bad coordinates still report the fix, just without
                        // place names.
                        address = null;
                    } catch (IllegalArgumentException e) {
                        address = null;
                    }
                }
                double[] gcj = wgs84ToGcj02(location.getLatitude(), location.getLongitude());
                final LocModel model;
                if (address == null) {
                    model = new LocModel(gcj[0], gcj[1], null, null, null, null);
                } else {
                    // Where the address has no locality, the sub-admin area serves as the city.
                    String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    model = new LocModel(gcj[0], gcj[1], address.getAdminArea(), city,
                            address.getSubLocality(), addressText(address));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the stored fix and the listener calls happen on the main thread.
                        locModel = model;
                        finish(model);
                    }
                });
            }
        });
    }

    private static String addressText(Address address) {
        // The first full address line wins when present.
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()};
        for (String part : parts) {
            // A part already contained in the text is skipped. Example: admin area "Beijing" and
            // locality "Beijing" appear once.
            if (part != null && text.indexOf(part) < 0) {
                text.append(part);
            }
        }
        // Returns null when the address has none of these parts.
        return text.length() == 0 ? null : text.toString();
    }

    private void finish(LocModel model) {
        // locating is cleared and the queue copied first, so a listener that calls getLocation
        // starts a new request rather than joining this finished one.
        locating = false;
        List<Object> listeners = new ArrayList<Object>(waiting);
        waiting.clear();
        // The failure text is loaded only when there is no fix.
        String error = model == null ? context.getString(R.string.get_loc_fail) : null;
        for (Object listener : listeners) {
            // The checks are independent, so a listener implementing several of these interfaces
            // is told through each of them.
            if (listener instanceof LocationUpdateListener) {
                if (model != null) {
                    ((LocationUpdateListener) listener).OnLocationUpdateSuccess(model);
                } else {
                    ((LocationUpdateListener) listener).OnLocationFailedWithError(error);
                }
            }
            if (listener instanceof GetLocationListener) {
                if (model != null) {
                    ((GetLocationListener) listener).onLocationChange(model);
                } else {
                    ((GetLocationListener) listener).onLocationFailed();
                }
            }
            if (listener instanceof LocCallback) {
                ((LocCallback) listener).onFinish(new LocStatusResult(model));
            }
        }
    }

    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY = 0.00669342162296594323;

    /** Device (WGS-84) coordinates to the GCJ-02 ones of the maps; unchanged outside China. */
    static double[] wgs84ToGcj02(double lat, double lon) {
        // Points outside this latitude and longitude box come back unchanged. Example: latitude
        // 0.5 is returned as given.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        // Both raw offsets are computed from the distance to longitude 105 and latitude 35, then
        // scaled into degree shifts using AXIS, ECCENTRICITY and the latitude's sine and cosine.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ECCENTRICITY * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - ECCENTRICITY)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The shifts are added to the input, so the result stays close to the device fix.
        return new double[]{lat + dLat, lon + dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
