/*
 * Holds the seven prepay parameters that PayOrderActivity passes to PayManager.pay to start an app
 * payment. Gson maps JSON keys to fields through SerializedName, and four fields also accept
 * camelCase or snake_case alternates. Every field is a String, including timestamp. toString
 * prints each value through MaskUtil.mask rather than directly.
 */
package com.veltelor.lightingsimulation.module.pojo.api.pay;

import com.google.gson.annotations.SerializedName;

import util.MaskUtil;

public class PrepayWithRequestPaymentResponse {
    @SerializedName("appid")
    private String appid;
    /**
     * On reading, the primary name or any alternate fills the field; if several appear, the last
     * one in the JSON wins. Writing always uses the primary name.
     */
    @SerializedName(value = "partnerid", alternate = {"partnerId", "partner_id"})
    private String partnerId;
    @SerializedName(value = "prepayid", alternate = {"prepayId", "prepay_id"})
    private String prepayId;
    /**
     * The JSON key is "package", a Java keyword, so the field needs a different name.
     */
    @SerializedName(value = "package", alternate = {"packageVal", "package_val"})
    private String packageVal;
    @SerializedName(value = "noncestr", alternate = {"nonceStr", "nonce_str"})
    private String nonceStr;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sign")
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public void setPackageVal(String packageVal) {
        this.packageVal = packageVal;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The heading text differs from the class name, so searches of logged output must use the
     * printed name.
     */
    @Override
    public String toString() {
        return "class PrepayWithRequestPaymentRequest {\n" +
                "    appid: " + MaskUtil.mask(appid) + "\n" +
                "    partnerId: " + MaskUtil.mask(partnerId) + "\n" +
                "    prepayId: " + MaskUtil.mask(prepayId) + "\n" +
                "    packageVal: " + MaskUtil.mask(packageVal) + "\n" +
                "    nonceStr: " + MaskUtil.mask(nonceStr) + "\n" +
                "    timestamp: " + MaskUtil.mask(timestamp) + "\n" +
                "    sign: " + MaskUtil.mask(sign) + "\n" +
                "}";
    }
}
