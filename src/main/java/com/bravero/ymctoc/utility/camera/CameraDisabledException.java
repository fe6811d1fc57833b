package com.bravero.ymctoc.utility.camera;

/**
 * Thrown when the device's camera is disabled.
 */
public class CameraDisabledException extends Exception {}
