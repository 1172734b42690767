/*
 * Gson models for one list wrapper and several single-object types, each extending BaseInfo so it
 * also carries resultCode from the "return" key. States such as onoff and online, and most other
 * text, are kept as raw strings, while ids and the warmwhite and coolwhite values are ints, so a
 * non-numeric value in an int key makes Gson throw JsonSyntaxException. Keys missing from the JSON
 * leave ints at 0 and strings and lists null. Each toString builds a one-line text dump of the
 * fields.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The outer class has no fields, and its Serializable does not reach the static nested types,
 * which declare their own. Because BaseInfo is not Serializable, Java serialization of these types
 * skips resultCode and restores it as 0 through BaseInfo's no-arg constructor.
 */
public class ControlData implements Serializable {

    public static class ConList extends BaseInfo implements Serializable{

        /**
         * Filled as an ArrayList of Devices; it is null, not empty, when "devices" is absent, so
         * iterating it without a null check throws.
         */
        @SerializedName("devices")
        public ArrayList<Devices> devices;

        /**
         * Element type only: it does not extend BaseInfo, so entries carry no resultCode.
         */
        public static class Devices implements Serializable {
            @SerializedName("device_id")
            public int device_id;
            @SerializedName("owner_id")
            public int owner_id;
            @SerializedName("device_nick")
            public String device_nick;
            @SerializedName("userfull")
            public String userfull;
            @SerializedName("onoff")
            public String onoff;
            @SerializedName("online")
            public String online;
            @SerializedName("upgrade_version")
            public String upgrade_version;

            @Override
            public String toString() {
                return "Devices{" +
                        "device_id='" + device_id + '\'' +
                        ", owner_id='" + owner_id + '\'' +
                        ", device_nick='" + device_nick + '\'' +
                        ", userfull='" + userfull + '\'' +
                        ", onoff='" + onoff + '\'' +
                        ", online='" + online + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "ConList{" +
                    "devices=" + devices +
                    '}';
        }
    }
    public static class ConOff extends BaseInfo implements Serializable{

        @SerializedName("onoff")
        public String onoff;
        @SerializedName("online")
        public String online;

        @Override
        public String toString() {
            return "ConOff{" +
                    "onoff='" + onoff + '\'' +
                    "online='" + online + '\'' +
                    '}';
        }
    }
    /**
     * Holds every field of ConOff and ConScene, plus device_id and device_nick, so one object
     * carries all of them.
     */
    public static class ConDetail extends BaseInfo implements Serializable{
        @SerializedName("device_id")
        public int device_id;
        @SerializedName("device_nick")
        public String device_nick;
        @SerializedName("onoff")
        public String onoff;
        @SerializedName("scene")
        public String scene;
        /**
         * An int with no range check here; any JSON integer that fits an int is stored as is.
         */
        @SerializedName("warmwhite")
        public int warmwhite;
        @SerializedName("coolwhite")
        public int coolwhite;
        @SerializedName("online")
        public String online;

        @Override
        public String toString() {
            return "ConDetail{" +
                    "device_id='" + device_id + '\'' +
                    ", device_nick='" + device_nick + '\'' +
                    ", onoff='" + onoff + '\'' +
                    ", scene='" + scene + '\'' +
                    ", warmwhite='" + warmwhite + '\'' +
                    ", coolwhite='" + coolwhite + '\'' +
                    ", online='" + online + '\'' +
                    '}';
        }
    }
    /**
     * ConScene and ConWhite declare the same four fields under the same keys, so either can parse
     * the other's JSON; they differ only in type and toString label.
     */
    public static class ConScene extends BaseInfo implements Serializable{
        @SerializedName("scene")
        public String scene;
        @SerializedName("warmwhite")
        public int warmwhite;
        @SerializedName("coolwhite")
        public int coolwhite;
        @SerializedName("online")
        public String online;

        @Override
        public String toString() {
            return "ConScene{" +
                    "scene='" + scene + '\'' +
                    ", warmwhite=" + warmwhite +
                    ", coolwhite=" + coolwhite +
                    ", online='" + online + '\'' +
                    '}';
        }
    }
    public static class ConWhite extends BaseInfo implements Serializable{
        @SerializedName("scene")
        public String scene;
        @SerializedName("warmwhite")
        public int warmwhite;
        @SerializedName("coolwhite")
        public int coolwhite;
        @SerializedName("online")
        public String online;

        @Override
        public String toString() {
            return "ConWhite{" +
                    "scene='" + scene + '\'' +
                    ", warmwhite=" + warmwhite +
                    ", coolwhite=" + coolwhite +
                    ", online='" + online + '\'' +
                    '}';
        }
    }
    /**
     * Has no device_id field, so Gson ignores a device_id key in the JSON; serial_no, fw_version
     * and upgrade_version stay strings, with no version parsing.
     */
    public static class ConDevice extends BaseInfo implements Serializable{

        @SerializedName("owner_id")
        public int owner_id;
        @SerializedName("device_nick")
        public String device_nick;
        @SerializedName("userfull")
        public String userfull;
        @SerializedName("serial_no")
        public String serial_no;
        @SerializedName("fw_version")
        public String fw_version;
        @SerializedName("online")
        public String online;
        @SerializedName("upgrade_version")
        public String upgrade_version;

        @Override
        public String toString() {
            return "ConDevice{" +
                    "owner_id='" + owner_id + '\'' +
                    ", device_nick='" + device_nick + '\'' +
                    ", userfull='" + userfull + '\'' +
                    ", serial_no='" + serial_no + '\'' +
                    ", fw_version='" + fw_version + '\'' +
                    ", online='" + online + '\'' +
                    ", upgrade_version='" + upgrade_version + '\'' +
                    '}';
        }
    }
}
