/*
 * Starts a WeChat Pay request through the WeChat OpenSDK, built from order fields that a model
 * object supplies. All three pay overloads do the same steps for a different model type. Each
 * creates an IWXAPI for the activity, registers the app id, copies the fields into a PayReq, logs
 * them and sends the request. None of them returns anything; the sendReq result only goes into the
 * log.
 */
package com.valmero.bitmore.utils.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.WxPayInfo;
import com.valmero.bitmore.model.WxPayInfo2;
import com.valmero.bitmore.utils.LogUtil;

public class WxPayHelper {
    /**
     * result must not be null, since toString is called on it before anything else.
     */
    public static void pay(Activity activity, PaymentResult result){

        LogUtil.log("WxBean->", result.toString());

// 通过WXAPIFactory工厂，获取IWXAPI的实例
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Fields are copied from the model one for one, and packageValue is a fixed string rather
        // than taken from the model.
        PayReq request = new PayReq();
        request.appId = result.getAppId();
        request.partnerId = result.getPartnerid();
        request.prepayId = result.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = result.getNonceStr();
        request.timeStamp = result.getTimeStamp();
        request.sign = result.getSignType();
        LogUtil.log("WxPay", "appId->" + request.appId + "partnerId->" + request.partnerId +
                "prepayId->" + request.prepayId + "packageValue->" + request.packageValue +
                "nonceStr->" + request.nonceStr + "timeStamp->" + request.timeStamp +
                "sign->" + request.sign);
        // The boolean from sendReq is joined into the log text and not otherwise used.
        LogUtil.log("WxPay->", api.sendReq(request)+"11");
    }
    /**
     * Same steps as the PaymentResult overload but reading WxPayInfo. A change to one overload
     * must be made in all three.
     */
    public static void pay(Activity activity, WxPayInfo result){

        LogUtil.log("WxBean->",result.toString());

// 通过WXAPIFactory工厂，获取IWXAPI的实例
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = result.getAppId();
        request.partnerId = result.getPartnerid();
        request.prepayId = result.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = result.getNonceStr();
        request.timeStamp = result.getTimeStamp();
        request.sign = result.getSignType();
        LogUtil.log("WxPay", "appId->" + request.appId + "partnerId->" + request.partnerId +
                "prepayId->" + request.prepayId + "packageValue->" + request.packageValue +
                "nonceStr->" + request.nonceStr + "timeStamp->" + request.timeStamp +
                "sign->" + request.sign);
        LogUtil.log("WxPay->", api.sendReq(request)+"11");
    }
    /**
     * Same steps again for WxPayInfo2, relying on the same getter names.
     */
    public static void pay(Activity activity, WxPayInfo2 result){

        LogUtil.log("WxBean->",result.toString());

// 通过WXAPIFactory工厂，获取IWXAPI的实例
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = result.getAppId();
        request.partnerId = result.getPartnerid();
        request.prepayId = result.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = result.getNonceStr();
        request.timeStamp = result.getTimeStamp();
        request.sign = result.getSignType();
        LogUtil.log("WxPay", "appId->" + request.appId + "partnerId->" + request.partnerId +
                "prepayId->" + request.prepayId + "packageValue->" + request.packageValue +
                "nonceStr->" + request.nonceStr + "timeStamp->" + request.timeStamp +
                "sign->" + request.sign);
        LogUtil.log("WxPay->", api.sendReq(request)+"11");
    }

}
