package com.valmero.bitmore.model;

import java.io.Serializable;
import java.util.List;

/**
 * One parking goods item from "v_shop/parking/goods". num is the count the user picked; the
 * picked items travel to checkout inside GoodsPayParams and are sent back as JSON with the payment.
 */
public class Goods implements Serializable {

    private int id; // 商品ID，随支付的商品列表回传
    private String name;
    private String content; // 描述
    private String shop_price; // 单价
    private int points; // 积分
    private int stock; // 库存
    private int num; // 已选数量
    private List<String> picture; // 图片地址

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getShop_price() {
        return shop_price;
    }

    public int getPoints() {
        return points;
    }

    public int getStock() {
        return stock;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getPicture() {
        return picture;
    }
}
