/*
 * Carries no data at all; an instance tells a receiver nothing beyond its own type.
 */
package com.valmero.bitmore.model.event;

public class EmptyRecord {

  public EmptyRecord() {
  }

}
