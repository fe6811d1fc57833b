/*
 * Holds a single cancel flag, which ResponseCallbackImpl leaves false.
 */
package com.bravero.ymsdk.net.model;

/**
 * What a finished request tells its callback besides the result.
 */
public class RestRequestInfo {
    public boolean isCancelled;
}
