/*
 * Pairs an int count with an active flag, both set at construction and changeable later; nothing
 * bounds the count or ties it to the flag.
 */
package com.valmero.bitmore.model.event;

public class CountFlag {

  private int  count;
  private boolean active;

  public CountFlag(int count, boolean active) {
    this.count = count;
    this.active  = active;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
