/*
 * Holds no state; every instance is alike and serves only through its type.
 */
package com.valmero.bitmore.model.event;

public class EmptyMarker {
    public EmptyMarker() {
    }
}
