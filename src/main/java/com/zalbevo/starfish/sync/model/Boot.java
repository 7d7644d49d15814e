/*
 * Gson model of the boot sync response, mapping snake_case JSON keys to fields through
 * @SerializedName. Upgrade data can arrive both as a nested Upgrade object and as the flat
 * upgrade_force, upgrade_desc and upgrade_url fields, and each is filled independently.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Boot {

    @SerializedName("navigate_find_state")
    public String   navigateFindState;
    @SerializedName("alert")
    public Alert    alert;
    @SerializedName("account_type")
    public String   accountType;
    @SerializedName("account_time_limit")
    public Date     accountTimeLimit;
    /**
     * Primitive flags such as this one stay false when their key is absent from the JSON.
     */
    @SerializedName("need_bind_account")
    public boolean  needBindAccount;
    @SerializedName("upgrade")
    public Upgrade  upgrade;
    @SerializedName("upgrade_force")
    public boolean  upgradeForce;
    @SerializedName("upgrade_desc")
    public String   upgradeDesc;
    @SerializedName("upgrade_url")
    public String   upgradeUrl;

    public class Upgrade {
        @SerializedName("desc")
        public String desc;
        @SerializedName("url")
        public String url;
        @SerializedName("force")
        public boolean force;
    }

    public class Alert {

        @SerializedName("id")
        public int id;
        @SerializedName("title")
        public String title;
        @SerializedName("msg")
        public String msg;
        @SerializedName("target_users")
        public List<String> targetUsers;
        /**
         * Stays 0 when the key is missing, as id does.
         */
        @SerializedName("repeat_duration")
        public int repeatDuration;
    }
}
