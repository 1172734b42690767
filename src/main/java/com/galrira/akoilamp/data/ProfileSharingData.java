/*
 * Gson models for two list wrappers and three single-id objects, each extending BaseInfo for
 * resultCode. The nested entry types do not extend BaseInfo and declare their own Serializable,
 * since a static nested class does not inherit it from its outer class. Sharins, SharDel and
 * SharDis each hold one int id, device_id for the first and share_id for the other two, and a
 * missing key leaves it at 0.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileSharingData implements Serializable {
    public static class SharList extends BaseInfo implements Serializable{

        /**
         * Gson leaves this null when "shares" is absent and empty for an empty array, so the two
         * cases must be told apart by a null check.
         */
        @SerializedName("shares")
        public ArrayList<Shares> shares;

        public static class Shares implements Serializable {
            @SerializedName("share_id")
            public int share_id;
            @SerializedName("device_id")
            public int device_id;
            @SerializedName("device_nick")
            public String device_nick;
            @SerializedName("userfull")
            public String userfull;
            /**
             * A String here, while TimerData's Timers maps a key of the same name to an int.
             */
            @SerializedName("disable")
            public String disable;
            @SerializedName("user_nick")
            public String user_nick;

            @Override
            public String toString() {
                return "Shares{" +
                        "share_id=" + share_id +
                        ", device_id=" + device_id +
                        ", device_nick='" + device_nick + '\'' +
                        ", userfull='" + userfull + '\'' +
                        ", disable='" + disable + '\'' +
                        ", user_nick='" + user_nick + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "SharList{" +
                    "shares=" + shares +
                    '}';
        }
    }
    public static class SharDev extends BaseInfo implements Serializable{

        @SerializedName("devices")
        public ArrayList<Devices> devices;

        /**
         * Separate from ControlData.ConList.Devices despite the same simple name: it has only
         * device_id, device_nick and userfull, so code must qualify the name, as the two types
         * have different fields.
         */
        public static class Devices implements Serializable {
            @SerializedName("device_id")
            public int device_id;
            @SerializedName("device_nick")
            public String device_nick;
            @SerializedName("userfull")
            public String userfull;

            @Override
            public String toString() {
                return "devices{" +
                        "device_id='" + device_id + '\'' +
                        ", device_nick='" + device_nick + '\'' +
                        ", userfull='" + userfull + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "SharDev{" +
                    "devices=" + devices +
                    '}';
        }
    }
    public static class Sharins extends BaseInfo implements Serializable{

        @SerializedName("device_id")
        public int device_id;

        @Override
        public String toString() {
            return "Sharins{" +
                    "device_id='" + device_id + '\'' +
                    '}';
        }
    }
    /**
     * SharDel and SharDis have the same single share_id field, so they differ only in type name
     * and toString label.
     */
    public static class SharDel extends BaseInfo implements Serializable{

        @SerializedName("share_id")
        public int share_id;

        @Override
        public String toString() {
            return "SharDel{" +
                    "share_id='" + share_id + '\'' +
                    '}';
        }
    }
    public static class SharDis extends BaseInfo implements Serializable{

        @SerializedName("share_id")
        public int share_id;

        @Override
        public String toString() {
            return "SharDis{" +
                    "share_id='" + share_id + '\'' +
                    '}';
        }
    }
}
