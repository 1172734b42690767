/*
 * One Gson model, LogRegion, wrapping a "regions" array of Regions entries, each holding an int
 * region_id and the national and code strings. Its fields match RegionListInfo.Region, but
 * LogRegion's toString leaves out resultCode while RegionListInfo's includes it. The list stays
 * null when the key is missing.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RegionData implements Serializable {
    public static class LogRegion extends BaseInfo implements Serializable{
        @SerializedName("regions")
        public ArrayList<Regions> regions;

        public static class Regions implements Serializable {
            @SerializedName("region_id")
            public int region_id;
            @SerializedName("national")
            public String national;
            @SerializedName("code")
            public String code;

            @Override
            public String toString() {
                return "Regions{" +
                        "region_id='" + region_id + '\'' +
                        ", national='" + national + '\'' +
                        ", code='" + code + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "LogRegion{" +
                    "regions=" + regions +
                    '}';
        }
    }
}
