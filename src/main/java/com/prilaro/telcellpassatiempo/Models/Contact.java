/*
 * Holds a contact as Gson maps it and gives its phone number back without the country prefix.
 */
package com.prilaro.telcellpassatiempo.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("msisdn")
    private String msisdn;

    public Contact(int id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.msisdn = phone;
    }

    /**
     * Strips a leading 52 or +52: 5255123 gives 55123, +5255123 gives 55123, and any other number
     * comes back unchanged.
     */
    public String getLocalMsisdn() {
        if (msisdn.startsWith("52")) {
            return msisdn.substring(2);
        } else if (msisdn.startsWith("+52")) {
            return msisdn.substring(3);
        }

        return msisdn;
    }

    public String getName() {
        return name;
    }

}
