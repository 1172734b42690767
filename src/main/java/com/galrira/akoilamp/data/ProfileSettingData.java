/*
 * A single Gson model, ProConf, mapping "id" to an int and "token" to a String beside BaseInfo's
 * resultCode; its toString quotes the int id as text.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileSettingData implements Serializable {
    public static class ProConf extends BaseInfo implements Serializable{
        @SerializedName("id")
        public int id;
        @SerializedName("token")
        public String token;

        @Override
        public String toString() {
            return "ProConf{" +
                    "id='" + id + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
