/*
 * Maps a reply with a transfer price, the current balance as text, a plan name, a count of
 * available spins, an array of TransferTO and an error object. The getters turn raw values into
 * defaults callers can use directly, and isMix and isPostpaid test the plan. The Parcel form
 * carries price, balance, plan and spins in that order.
 */
package com.prilaro.telcellpassatiempo.Models.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prilaro.telcellpassatiempo.Models.ErrorTO;
import com.prilaro.telcellpassatiempo.Models.TransferTO;

import java.io.Serializable;

public class TransferRequestResponse implements ErrorTO.ErrorInterface, Serializable, Parcelable {
    @SerializedName("errorTO")
    private ErrorTO error;

    @SerializedName("priceOfTransfer")
    private float priceOfTransfer;

    @SerializedName("availableSpins")
    private int availableSpins;

    @SerializedName("currentBalance")
    private String currentBalance;

    @SerializedName("plan")
    private String plan;

    @SerializedName("transferList")
    private TransferTO[] transfers;

    @Override
    public ErrorTO getErrorTO() {
        return this.error;
    }

    @Override
    public boolean isError(){
        return this.error.isError();
    }

    /**
     * Reads a float, a string, a string and an int, in exactly the order writeToParcel writes
     * them. Any mismatch would shift every later value.
     */
    protected TransferRequestResponse(Parcel in) {
        priceOfTransfer = in.readFloat();
        currentBalance = in.readString();
        plan = in.readString();
        availableSpins = in.readInt();
    }

    public static final Creator<TransferRequestResponse> CREATOR = new Creator<TransferRequestResponse>() {
        @Override
        public TransferRequestResponse createFromParcel(Parcel in) {
            return new TransferRequestResponse(in);
        }

        @Override
        public TransferRequestResponse[] newArray(int size) {
            return new TransferRequestResponse[size];
        }
    };

    /**
     * Parses the balance text to a float and returns 0 when the text is null or unparsable. For
     * example, "12.5" gives 12.5 and "abc" gives 0.
     */
    public float getCurrentBalanceAmount() {
        if(currentBalance == null)
            return 0;

        try{
            return Float.parseFloat(currentBalance);
        }catch (Exception ex){
            return 0;
        }
    }

    /**
     * Clamps a negative price to 0, so -3.0 returns 0 and 4.5 returns 4.5.
     */
    public float getPriceOfTransfer() {
        return priceOfTransfer < 0 ? 0 : priceOfTransfer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public TransferTO[] getTransfers() {
        return transfers == null ? new TransferTO[] {} : transfers;
    }

    /**
     * Makes an exact, case-sensitive match against "mix". A missing plan counts as false, and so
     * does "Mix".
     */
    public boolean isMix(){
        if (plan == null)
            return false;

        return plan.equals("mix");
    }

    /**
     * Makes an exact, case-sensitive match against "postpaid", and a missing plan returns false. A
     * plan can satisfy at most one of isMix and isPostpaid.
     */
    public boolean isPostpaid(){
        if (plan == null)
            return false;

        return plan.equals("postpaid");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(priceOfTransfer);
        dest.writeString(currentBalance);
        dest.writeString(plan);
        dest.writeInt(availableSpins);
    }
}
