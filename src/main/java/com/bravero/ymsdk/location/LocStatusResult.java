/*
 * Mutable wrapper around one LocModel; a null data field means the request failed.
 */
package com.bravero.ymsdk.location;

/**
 * Outcome of a location request for a {@link LocationManager.LocCallback}: the fix, or null data
 * when none could be had.
 */
public class LocStatusResult {

    public LocModel data;

    public LocStatusResult(LocModel data) {
        this.data = data;
    }
}
