/*
 * Gson model of a payment order. Each field maps to the JSON key named in its annotation, and
 * every value is kept as a string.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class OrderWepay {

    @SerializedName("id")
    public String   id;
    @SerializedName("appid")
    public String   appId;
    @SerializedName("partnerid")
    public String   partnerId;
    @SerializedName("prepayid")
    public String   prepayId;
    /**
     * The field cannot be named package, because that is a Java keyword.
     */
    @SerializedName("package")
    public String   packageValue;
    @SerializedName("noncestr")
    public String   nonceStr;
    @SerializedName("timestamp")
    public String   timeStamp;
    @SerializedName("sign")
    public String   sign;
}
