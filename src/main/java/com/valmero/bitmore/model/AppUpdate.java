/*
 * Holds one app-update notice: a download url, a message text, a forced-update flag kept as an
 * int, a build number and a version string. Every field has a plain getter and setter with no
 * checks between them, and the class is Serializable so instances can be written with Java
 * serialization.
 */
package com.valmero.bitmore.model;

import java.io.Serializable;

public class AppUpdate implements Serializable {

  private String url;
  private String update_msg;
  /**
   * An int rather than a boolean, and nothing here gives its values a meaning, so callers decide
   * which number means forced.
   */
  private int    force_update;
  private int    build_in;
  private String version;

  public AppUpdate() { }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUpdate_msg() {
    return update_msg;
  }

  public void setUpdate_msg(String update_msg) {
    this.update_msg = update_msg;
  }

  public int getForce_update() {
    return force_update;
  }

  public void setForce_update(int force_update) {
    this.force_update = force_update;
  }

  public int getBuild_in() {
    return build_in;
  }

  public void setBuild_in(int build_in) {
    this.build_in = build_in;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * Labels the output UpdateAppBean rather than the class name, and wraps the two int fields in
   * quotes as if they were text, so a log line shows for example force_update='1'.
   */
  @Override public String toString() {
    return "UpdateAppBean{"
        + "url='"
        + url
        + '\''
        + ", update_msg='"
        + update_msg
        + '\''
        + ", force_update='"
        + force_update
        + '\''
        + ", build_in='"
        + build_in
        + '\''
        + ", version='"
        + version
        + '\''
        + '}';
  }

}
