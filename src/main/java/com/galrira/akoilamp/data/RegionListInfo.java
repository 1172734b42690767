/*
 * Top-level Gson model for a "regions" array, extending BaseInfo directly rather than nesting in a
 * holder class, while Region entries carry no resultCode. Its toString is the only one in these
 * models that also prints resultCode; a missing array prints as "regions=null".
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RegionListInfo extends BaseInfo implements Serializable{
    @SerializedName("regions")
    public ArrayList<Region> regions;

    public static class Region implements Serializable{
        @SerializedName("region_id")
        public int region_id;
        @SerializedName("national")
        public String national;
        @SerializedName("code")
        public String code;

        @Override
        public String toString() {
            return "Region{" +
                    "region_id=" + region_id +
                    ", national='" + national + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RegionListInfo{" +
                "regions=" + regions +
                ", resultCode=" + resultCode +
                '}';
    }
}
