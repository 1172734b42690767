/*
 * Two Gson models, Login and LogConf, with identical fields mapped from the "id", "token" and
 * "user_nick" keys, plus resultCode from BaseInfo, so either class parses the other's JSON the
 * same way. The token is a plain String field and each toString prints it in full.
 */
package com.galrira.akoilamp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginData implements Serializable {
    public static class Login extends BaseInfo implements Serializable{
        /**
         * An int, so a non-numeric "id" makes the whole parse throw.
         */
        @SerializedName("id")
        public int id;
        @SerializedName("token")
        public String token;
        @SerializedName("user_nick")
        public String user_nick;

        @Override
        public String toString() {
            return "Login{" +
                    "id='" + id + '\'' +
                    ", token='" + token + '\'' +
                    ", user_nick='" + user_nick + '\'' +
                    '}';
        }
    }
    public static class LogConf extends BaseInfo implements Serializable{

        @SerializedName("id")
        public int id;
        @SerializedName("token")
        public String token;
        @SerializedName("user_nick")
        public String user_nick;

        @Override
        public String toString() {
            return "LogConf{" +
                    "id='" + id + '\'' +
                    ", token='" + token + '\'' +
                    ", user_nick='" + user_nick + '\'' +
                    '}';
        }
    }
}
