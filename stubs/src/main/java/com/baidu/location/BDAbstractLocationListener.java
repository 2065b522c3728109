/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDAbstractLocationListener),
 * which no registry here serves. Receives the fixes of the LocationClient stand-in.
 */
package com.baidu.location;

/**
 * Told each location result.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
