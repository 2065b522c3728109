/*
 * Reports a message with a success flag; the constructor's status argument becomes success, and
 * toString prints that flag as isSuccess.
 */
package com.valmero.bitmore.model.event;

public class WxEvent {

  private String msg;
  private boolean success;

  public WxEvent(String msg, boolean status) {
    this.msg = msg;
    this.success = status;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  @Override public String toString() {
    return "WxEvent{" +
        "msg='" + msg + '\'' +
        ", isSuccess=" + success +
        '}';
  }
}
