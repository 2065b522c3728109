/*
 * Wraps an OrderBean with a selected flag, keeping the reference passed in, so changes made
 * through getOrder act on that same OrderBean object.
 */
package com.valmero.bitmore.model.event;

import com.valmero.bitmore.model.order.OrderBean;

public class FlaggedItem {

  private OrderBean order;
  private boolean selected;

  public FlaggedItem(OrderBean order, boolean selected) {
    this.order    = order;
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public OrderBean getOrder() {
    return order;
  }

  public void setOrder(OrderBean order) {
    this.order = order;
  }
}
