package com.bravero.ymctoc.utility.camera;

/**
 * Thrown when there is an error during camera operation.
 */
public class CameraHardwareException extends Exception {

    /**
     * Keeps the underlying camera failure as the cause.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
