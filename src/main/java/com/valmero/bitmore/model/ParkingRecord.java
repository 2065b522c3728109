/*
 * Carries one vehicle's parking record: plate, lot id and name, monthly-pass state and amounts, a
 * free-vehicle flag, discount and points money, and a nested Summation of totals. Money is
 * BigDecimal so amounts keep exact decimal places, while flags are ints using 0 and 1. The outer
 * class and Summation each hold month_amount, discount_amount and point_money, and nothing here
 * keeps the pairs in step, so callers must read the one they mean.
 */
package com.valmero.bitmore.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class ParkingRecord implements Serializable {

  private String plate_no;
  private int parking_id;
  private String parking_name;
  private int user_is_month;
  private int last_payment;//前一次支付方式
  /**
   * Kept as the raw text received; nothing here parses it, and the day count to that date sits
   * ready in deadline_day.
   */
  private String deadline;//可包月到期时间



  /**
   * The BigDecimal fields stay null until set, unlike the int fields which start at 0, so callers
   * must null-check before arithmetic.
   */
  private BigDecimal discount_amount;
  private int is_free;// 是否免费车(0 否，1 是)
  private BigDecimal point_money;
  /**
   * Null until setSummation is called; the constructor does not create one.
   */
  private Summation summation;

  private int deadline_day;//包月到期距离今天天数
  private BigDecimal month_amount;//包月金额
  private int month_period;//包月时长
  private int is_month_rent;//是否可以包月（0否，1是）

  public ParkingRecord() { }

  /**
   * Static, so it holds no reference to a ParkingRecord and can be built and serialized on its
   * own.
   */
  public static class Summation implements Serializable {
    private BigDecimal month_amount;
    private BigDecimal discount_amount;
    /**
     * The only total here with no matching field on the outer class.
     */
    private BigDecimal real_amount;

    public Summation() {}

    public BigDecimal getMonth_amount() {
      return month_amount;
    }

    public void setMonth_amount(BigDecimal month_amount) {
      this.month_amount = month_amount;
    }

    public BigDecimal getDiscount_amount() {
      return discount_amount;
    }

    public void setDiscount_amount(BigDecimal discount_amount) {
      this.discount_amount = discount_amount;
    }

    public BigDecimal getReal_amount() {
      return real_amount;
    }

    public void setReal_amount(BigDecimal real_amount) {
      this.real_amount = real_amount;
    }

    /**
     * Declared below the other accessors but an ordinary field like the rest, and it too starts
     * null.
     */
    private BigDecimal point_money;

    public BigDecimal getPoint_money() {
      return point_money;
    }

    public void setPoint_money(BigDecimal point_money) {
      this.point_money= point_money;
    }
  }

  public Summation getSummation() {
    return summation;
  }

  public void setSummation(Summation summation) {
    this.summation = summation;
  }

  public BigDecimal getDiscount_amount() {
    return discount_amount;
  }

  public void setDiscount_amount(BigDecimal discount_amount) {
    this.discount_amount = discount_amount;
  }

  /**
   * Returns the raw int; a record whose flag was never set yields 0, so it reads as not free.
   */
  public int getIs_free() {
    return is_free;
  }

  public void setIs_free(int is_free) {
    this.is_free = is_free;
  }

  public BigDecimal getPoint_money() {
    return point_money;
  }

  public void setPoint_money(BigDecimal point_money) {
    this.point_money = point_money;
  }



  public String getPlate_no() {
    return plate_no;
  }

  public void setPlate_no(String plate_no) {
    this.plate_no = plate_no;
  }

  public int getParking_id() {
    return parking_id;
  }

  public void setParking_id(int parking_id) {
    this.parking_id = parking_id;
  }

  public String getParking_name() {
    return parking_name;
  }

  public void setParking_name(String parking_name) {
    this.parking_name = parking_name;
  }

  public int getUser_is_month() {
    return user_is_month;
  }

  public void setUser_is_month(int user_is_month) {
    this.user_is_month = user_is_month;
  }

  public int getLast_payment() {
    return last_payment;
  }

  public void setLast_payment(int last_payment) {
    this.last_payment = last_payment;
  }

  public String getDeadline() {
    return deadline;
  }

  public void setDeadline(String deadline) {
    this.deadline = deadline;
  }

  public int getDeadline_day() {
    return deadline_day;
  }

  public void setDeadline_day(int deadline_day) {
    this.deadline_day = deadline_day;
  }

  public BigDecimal getMonth_amount() {
    return month_amount;
  }

  public void setMonth_amount(BigDecimal month_amount) {
    this.month_amount = month_amount;
  }

  public int getMonth_period() {
    return month_period;
  }

  public void setMonth_period(int month_period) {
    this.month_period = month_period;
  }

  /**
   * Also 0 when never set, which reads as not available for monthly rent under the 0/1 rule.
   */
  public int getIs_month_rent() {
    return is_month_rent;
  }

  public void setIs_month_rent(int is_month_rent) {
    this.is_month_rent = is_month_rent;
  }
}
