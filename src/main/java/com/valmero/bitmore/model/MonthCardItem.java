package com.valmero.bitmore.model;

/**
 * A month card row of a wrapped list; ObjectListWrapperAdapter tells such rows apart by type.
 */
public class MonthCardItem {

}
