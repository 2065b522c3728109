/*
 * Declares no fields, so every instance is alike and serializes with no field data.
 */
package com.valmero.bitmore.model;

import java.io.Serializable;

public class EmptyBean implements Serializable {
    public EmptyBean() {
    }
}
