/*
 * Groups two Gson models, each extending BaseInfo so the "return" key lands in resultCode next to
 * its device fields. Keys absent from the JSON leave int fields at 0 and String fields null, which
 * toString prints as the text "null".
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConnectData implements Serializable {
    public static class AddLamp extends BaseInfo implements Serializable{

        @SerializedName("device_id")
        public int device_id;
        @SerializedName("device_nick")
        public String device_nick;

        @Override
        public String toString() {
            return "AddLamp{" +
                    "device_id=" + device_id +
                    ", device_nick='" + device_nick + '\'' +
                    '}';
        }
    }
    public static class Addnick extends BaseInfo implements Serializable{

        @SerializedName("device_nick")
        public String device_nick;

        @Override
        public String toString() {
            return "Addnick{" +
                    "device_nick='" + device_nick + '\'' +
                    '}';
        }
    }
}
