/*
 * Gson base class: the JSON "return" key fills resultCode in every subclass.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

public class BaseInfo {
    @SerializedName("return")
    public int resultCode;
}
