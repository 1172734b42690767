/*
 * One Gson model, SenState, on BaseInfo: three float values, temperature, humidity and disindex,
 * and ten int fields, device_id plus six alarm max and min keys and three disable keys, each
 * filled from the JSON key of its own name. Fractional numbers keep their fraction in the floats,
 * while a fractional number in an int key makes Gson throw JsonSyntaxException. Missing keys read
 * as 0, and toString prints every field.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SensorData implements Serializable {
    public static class SenState extends BaseInfo implements Serializable{

        @SerializedName("device_id")
        public int device_id;
        @SerializedName("device_nick")
        public String device_nick;
        @SerializedName("temperature")
        public float temperature;
        @SerializedName("humidity")
        public float humidity;
        @SerializedName("disindex")
        public float disindex;
        /**
         * Each max and min is stored as sent; nothing here checks that a min is at or below its
         * max.
         */
        @SerializedName("alarmtempmax")
        public int alarmtempmax;
        @SerializedName("alarmhumimax")
        public int alarmhumimax;
        @SerializedName("alarmdisimax")
        public int alarmdisimax;
        @SerializedName("alarmtempmin")
        public int alarmtempmin;
        @SerializedName("alarmhumimin")
        public int alarmhumimin;
        @SerializedName("alarmdisimin")
        public int alarmdisimin;
        /**
         * Plain ints, not booleans, so any value the JSON holds is kept as is; an absent key reads
         * as 0.
         */
        @SerializedName("disabletemp")
        public int disabletemp;
        @SerializedName("disablehumi")
        public int disablehumi;
        @SerializedName("disabledisi")
        public int disabledisi;

        @Override
        public String toString() {
            return "SenState{" +
                    "device_id=" + device_id +
                    ", device_nick='" + device_nick + '\'' +
                    ", temperature=" + temperature +
                    ", humidity=" + humidity +
                    ", disindex=" + disindex +
                    ", alarmtempmax=" + alarmtempmax +
                    ", alarmhumimax=" + alarmhumimax +
                    ", alarmdisimax=" + alarmdisimax +
                    ", alarmtempmin=" + alarmtempmin +
                    ", alarmhumimin=" + alarmhumimin +
                    ", alarmdisimin=" + alarmdisimin +
                    ", disabletemp=" + disabletemp +
                    ", disablehumi=" + disablehumi +
                    ", disabledisi=" + disabledisi +
                    '}';
        }
    }
}
