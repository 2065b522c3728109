/*
 * Describes one machine at a site: id, site name, unique and serial numbers, deployment place,
 * price text, display type, park name, online state and charge level, each with a plain getter and
 * setter. Price is held as a String, and with only the implicit default constructor every field
 * starts null or 0.
 */
package com.valmero.bitmore.model.order;

import java.io.Serializable;

public class ParkingLocation implements Serializable {

  private int id;//ID
  private String name;//("场地名称");
  private String unique_number;
  private String deploy;//部署场地
  private String shop_price;

  private String serial_number;//机器码

  private int show_type;
  private String park_name;
  /**
   * Because an unset int is 0, an instance whose online value was never set reads as offline under
   * the 1/0 rule.
   */
  private int online;//设备在线状态（1 在线、0 离线）
  /**
   * No range is enforced; any int, including a negative one, is stored as given.
   */
  private int electric;//电量

  public int getOnline() {
    return online;
  }

  public void setOnline(int online) {
    this.online = online;
  }

  public int getElectric() {
    return electric;
  }

  public void setElectric(int electric) {
    this.electric = electric;
  }

  public String getPark_name() {
    return park_name;
  }

  public void setPark_name(String park_name) {
    this.park_name = park_name;
  }

  public int getShow_type() {
    return show_type;
  }

  public void setShow_type(int show_type) {
    this.show_type = show_type;
  }

  public String getSerial_number() {
    return serial_number;
  }

  public void setSerial_number(String serial_number) {
    this.serial_number = serial_number;
  }

  public String getUnique_number() {
    return unique_number;
  }

  public void setUnique_number(String unique_number) {
    this.unique_number = unique_number;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDeploy() {
    return deploy;
  }

  public void setDeploy(String deploy) {
    this.deploy = deploy;
  }

  public String getShop_price() {
    return shop_price;
  }

  public void setShop_price(String shop_price) {
    this.shop_price = shop_price;
  }

  /**
   * Labels the output ParkingLocationBean and lists every field, but not in declaration order:
   * serial_number comes before unique_number.
   */
  @Override public String toString() {
    return "ParkingLocationBean{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", deploy='" + deploy + '\'' +
        ", shop_price='" + shop_price + '\'' +
        ", serial_number='" + serial_number + '\'' +
        ", unique_number='" + unique_number + '\'' +
        ", show_type=" + show_type +
        ", park_name='" + park_name + '\'' +
        ", online=" + online +
        ", electric=" + electric +
        '}';
  }
}
