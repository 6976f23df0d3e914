/*
 * Pairs each push redirect target with the integer code saved to preferences by the messaging
 * service.
 */
package com.prilaro.telcellpassatiempo.Notifications;

public enum PushRedirectEnum {
    NO_ACTION(0),
    SPIN_THE_WHEEL(1);

    private int code;

    PushRedirectEnum(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
