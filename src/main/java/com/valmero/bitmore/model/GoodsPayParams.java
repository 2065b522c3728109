package com.valmero.bitmore.model;

import java.io.Serializable;
import java.util.List;

/**
 * The goods picked for checkout, handed to GoodsPayActivity under the "bean" extra.
 */
public class GoodsPayParams implements Serializable {

    private List<Goods> list;

    public List<Goods> getList() {
        return list;
    }

    public void setList(List<Goods> list) {
        this.list = list;
    }
}
