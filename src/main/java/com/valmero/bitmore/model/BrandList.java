/*
 * A named group of CarBrand entries: a name plus a child list, with plain getters and setters and
 * a toString for logging.
 */
package com.valmero.bitmore.model;

import java.io.Serializable;
import java.util.List;

public class BrandList implements Serializable {

  private String             name;
  /**
   * Stays null until setChildren is called, since the no-arg constructor assigns nothing, and
   * toString then prints children=null.
   */
  private List<CarBrand> children;

  public BrandList() { }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<CarBrand> getChildren() {
    return children;
  }

  public void setChildren(List<CarBrand> children) {
    this.children = children;
  }

  @Override public String toString() {
    return "BrandListBean{"
        + "name='"
        + name
        + '\''
        + ", children="
        + children
        + '}';
  }

}
