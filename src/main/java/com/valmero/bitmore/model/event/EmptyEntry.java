/*
 * Has no fields or behaviour, so only the type of an instance carries meaning.
 */
package com.valmero.bitmore.model.event;

public class EmptyEntry {

  public EmptyEntry() {
  }

}
