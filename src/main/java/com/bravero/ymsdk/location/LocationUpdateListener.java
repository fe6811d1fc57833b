/*
 * Two hooks that report a location request: the located LocModel, or an error message.
 */
package com.bravero.ymsdk.location;

/**
 * Hears the outcome of {@link LocationManager#getLocation(Object)}.
 */
public interface LocationUpdateListener {

    void OnLocationUpdateSuccess(LocModel locModel);

    void OnLocationFailedWithError(String error);
}
