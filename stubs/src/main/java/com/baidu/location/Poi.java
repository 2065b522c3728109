/*
 * Stand-in for the Baidu location SDK's point of interest (com.baidu.location.Poi), which no
 * registry here serves. The stand-in locates from Android's LocationManager, which knows no points
 * of interest, so results carry none.
 */
package com.baidu.location;

/**
 * A named place near a location result.
 */
public class Poi {

    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
