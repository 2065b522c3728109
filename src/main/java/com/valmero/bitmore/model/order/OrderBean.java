/*
 * Flat record of one order that can carry parking details (plate, lot, day and night charges) and
 * machine details (machine id, name, serial number, delivery code), plus status codes, dates and
 * coordinates. Each field has a plain getter and setter with no logic between them. Fields and
 * accessors are interleaved, so a declaration may sit below its accessors. Money types are mixed:
 * surcharge, during_amount, night_amount and deduction_amount are BigDecimal, while pay_amount,
 * real_amount and date_amount are strings that must be parsed before arithmetic.
 */
package com.valmero.bitmore.model.order;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderBean implements Serializable {

  /**
   * Separate from order_id; the class keeps both and never relates them, so check which one a
   * caller expects.
   */
  private int id;
  private int order_id;//("订单ID");
  private int package_id;//品类ID
  private int show_type;

  public OrderBean() { }

  private String order_sn;
  private int automat_id;
  private String name;
  private int delivery_code;
  private int order_status;
  private int pay_status;
  /**
   * A String here, while ParkingRecord keeps its is_free as an int, so the two cannot be compared
   * directly.
   */
  private String is_free;
  private BigDecimal surcharge;
  private String plate_no;
  /**
   * These accessors use free_deadline before its declaration below, which Java allows anywhere in
   * a class body.
   */
  public int getFree_deadline() {
    return free_deadline;
  }

  public void setFree_deadline(int free_deadline) {
    this.free_deadline = free_deadline;
  }

  private int free_deadline;

  public int getIsgo() {
    return isgo;
  }

  public void setIsgo(int isgo) {
    this.isgo = isgo;
  }

  public int getMutex() {
    return mutex;
  }

  public void setMutex(int mutex) {
    this.mutex = mutex;
  }

  /**
   * Both mutex and isgo are plain ints that read 0 until set.
   */
  private int mutex;
  private int isgo;

  /**
   * Returns null if never set, as does every BigDecimal getter here.
   */
  public BigDecimal getSurcharge() {
    return surcharge;
  }

  public String getPlate_no() {
    return plate_no;
  }

  public void setPlate_no(String plate_no) {
    this.plate_no = plate_no;
  }

  public void setSurcharge(BigDecimal surcharge) {
    this.surcharge = surcharge;
  }

  public BigDecimal getDuring_amount() {
    return during_amount;
  }

  public void setDuring_amount(BigDecimal during_amount) {
    this.during_amount = during_amount;
  }

  public BigDecimal getNight_amount() {
    return night_amount;
  }

  public void setNight_amount(BigDecimal night_amount) {
    this.night_amount = night_amount;
  }

  public String getDuring_date() {
    return during_date;
  }

  public void setDuring_date(String during_date) {
    this.during_date = during_date;
  }

  public String getNight_date() {
    return night_date;
  }

  public void setNight_date(String night_date) {
    this.night_date = night_date;
  }

  /**
   * Each amount has a matching date string, during_date and night_date, and nothing checks that a
   * set amount has its date.
   */
  private BigDecimal during_amount;
  private BigDecimal night_amount;

  private String during_date;
  private String night_date;


  /**
   * Kept as a String; nothing in the class parses it.
   */
  private String wallet;

  public String getWallet() {
    return wallet;
  }

  public void setWallet(String wallet) {
    this.wallet = wallet;
  }

  /**
   * 扣款金额
   */
  private BigDecimal deduction_amount;

  public BigDecimal getDeduction_amount() {
    return deduction_amount;
  }

  public void setDeduction_amount(BigDecimal deduction_amount) {
    this.deduction_amount = deduction_amount;
  }

  /**
   * Returns text, unlike getDeduction_amount, so a pay-minus-deduction figure needs new
   * BigDecimal(getPay_amount()) first, e.g. "20.00" minus 5.00 gives 15.00; a null or non-numeric
   * string makes that constructor throw.
   */
  public String getPay_amount() {
    return pay_amount;
  }

  public void setPay_amount(String pay_amount) {
    this.pay_amount = pay_amount;
  }

  /**
   * 付款金额
   */
  private String pay_amount;
  /**
   * 停车场ID
   */
  private int parking_id;

  public int getParking_id() {
    return parking_id;
  }

  public void setParking_id(int parking_id) {
    this.parking_id = parking_id;
  }

  /**
   * Kept as text; no date parsing happens here.
   */
  private String create_time;
  private String parking;//("停车场名");
  private String automat;//("设备名");

  private int type;
  private String title;//("标题");
  private String automat_name;//机器昵称
  private String serial_number;//机器编号
  private String real_amount;//订单实际付款
  private String date;//订单日期
  private String product_detail;//订单商品详情
  private String date_amount;

  /**
   * A third int status beside order_status and pay_status; each is set on its own and none is
   * derived from another.
   */
  private int status;
  private int timeout;
  /**
   * Text, while delivery_code is an int; the two are set separately.
   */
  private String delivery_status;
  private String video_play_url;//视频链接


  /**
   * Coordinates are strings, as in LocationCache, so they need parsing before any distance math.
   */
  private String latitude; //("纬度");
  private String longitude;// ("经度");
  private String user_point;



  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getIs_free() {
    return is_free;
  }

  public void setIs_free(String is_free) {
    this.is_free = is_free;
  }

  public int getShow_type() {
    return show_type;
  }

  public void setShow_type(int show_type) {
    this.show_type = show_type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getOrder_id() {
    return order_id;
  }

  public void setOrder_id(int order_id) {
    this.order_id = order_id;
  }

  public int getPackage_id() {
    return package_id;
  }

  public void setPackage_id(int package_id) {
    this.package_id = package_id;
  }

  public String getVideo_play_url() {
    return video_play_url;
  }

  public void setVideo_play_url(String video_play_url) {
    this.video_play_url = video_play_url;
  }

  public String getDelivery_status() {
    return delivery_status;
  }

  public void setDelivery_status(String delivery_status) {
    this.delivery_status = delivery_status;
  }

  public int getDelivery_code() {
    return delivery_code;
  }

  public void setDelivery_code(int delivery_code) {
    this.delivery_code = delivery_code;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getProduct_detail() {
    return product_detail;
  }

  public void setProduct_detail(String product_detail) {
    this.product_detail = product_detail;
  }

  public String getDate_amount() {
    return date_amount;
  }

  public void setDate_amount(String date_amount) {
    this.date_amount = date_amount;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getOrder_sn() {
    return order_sn;
  }

  public void setOrder_sn(String order_sn) {
    this.order_sn = order_sn;
  }

  public int getAutomat_id() {
    return automat_id;
  }

  public void setAutomat_id(int automat_id) {
    this.automat_id = automat_id;
  }

  public int getOrder_status() {
    return order_status;
  }

  public void setOrder_status(int order_status) {
    this.order_status = order_status;
  }

  public int getPay_status() {
    return pay_status;
  }

  public void setPay_status(int pay_status) {
    this.pay_status = pay_status;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getCreate_time() {
    return create_time;
  }

  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }

  public String getParking() {
    return parking;
  }

  public void setParking(String parking) {
    this.parking = parking;
  }

  public String getAutomat() {
    return automat;
  }

  public void setAutomat(String automat) {
    this.automat = automat;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getAutomat_name() {
    return automat_name;
  }

  public void setAutomat_name(String automat_name) {
    this.automat_name = automat_name;
  }

  public String getSerial_number() {
    return serial_number;
  }

  public void setSerial_number(String serial_number) {
    this.serial_number = serial_number;
  }

  public String getReal_amount() {
    return real_amount;
  }

  public void setReal_amount(String real_amount) {
    this.real_amount = real_amount;
  }

  public String getUser_point() {
    return user_point;
  }

  public void setUser_point(String user_point) {
    this.user_point = user_point;
  }

  /**
   * Prints only part of the fields: is_free, surcharge, plate_no, parking_id, wallet, the day and
   * night amounts and dates, deduction_amount, pay_amount, coordinates, free_deadline, mutex, isgo
   * and user_point are left out, so a logged order does not show them. automat_id is wrapped in
   * quotes though it is an int.
   */
  @Override public String toString() {
    return "OrderBean{" +
        "id=" + id +
        ", order_id=" + order_id +
        ", order_sn='" + order_sn + '\'' +
        ", automat_id='" + automat_id + '\'' +
        ", name='" + name + '\'' +
        ", delivery_code=" + delivery_code +
        ", order_status=" + order_status +
        ", pay_status=" + pay_status +
        ", type=" + type +
        ", create_time='" + create_time + '\'' +
        ", parking='" + parking + '\'' +
        ", automat='" + automat + '\'' +
        ", title='" + title + '\'' +
        ", automat_name='" + automat_name + '\'' +
        ", serial_number='" + serial_number + '\'' +
        ", real_amount='" + real_amount + '\'' +
        ", date='" + date + '\'' +
        ", product_detail='" + product_detail + '\'' +
        ", date_amount='" + date_amount + '\'' +
        ", status=" + status +
        ", package_id=" + package_id +
        ", show_type=" + show_type +
        ", timeout=" + timeout +
        ", delivery_status='" + delivery_status + '\'' +
        ", video_play_url='" + video_play_url + '\'' +
        '}';
  }
}
