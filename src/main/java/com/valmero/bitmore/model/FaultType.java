package com.valmero.bitmore.model;

/**
 * One fault type a user can report for a bay ("app/Zservices/faulttype").
 */
public class FaultType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
