package com.valmero.bitmore.model.order;

import java.util.Map;

/**
 * The outcome of an Alipay payment, read from the map the Alipay client returns (keys resultStatus,
 * result and memo). resultStatus "9000" means paid; memo is Alipay's message for any other status.
 */
public class AlipayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Reads the three keys from the map again; keys the map lacks read as null.
     */
    public void parse() {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
