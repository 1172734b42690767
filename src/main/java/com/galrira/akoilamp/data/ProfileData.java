/*
 * Two Gson models built on BaseInfo: ProNick holds only user_nick, and ProState adds userfull and
 * national beside it. Every field is a String, so Gson fills each one from a JSON string and
 * leaves it null when its key is absent, while resultCode stays 0 without a "return" key.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileData implements Serializable {
    public static class ProNick extends BaseInfo implements Serializable{

        @SerializedName("user_nick")
        public String user_nick;

        @Override
        public String toString() {
            return "ProNick{" +
                    "user_nick='" + user_nick + '\'' +
                    '}';
        }
    }
    public static class ProState extends BaseInfo implements Serializable{

        @SerializedName("userfull")
        public String userfull;
        @SerializedName("user_nick")
        public String user_nick;
        @SerializedName("national")
        public String national;

        @Override
        public String toString() {
            return "ProState{" +
                    "userfull='" + userfull + '\'' +
                    ", user_nick='" + user_nick + '\'' +
                    ", national='" + national + '\'' +
                    '}';
        }
    }
}
