package com.prilaro.telcellpassatiempo.Utils.Enums;

/**
 * Codes the backend puts in ErrorTO.code; SUCCESS_CODE matches ErrorTO's default of 0.
 */
public enum ResponseCodes {
    /**
     * Compare by getCode(), which is the number the backend sends. Ordinals happen to run 0 to 26
     * as well, but an entry inserted mid-list would shift them.
     */
    SUCCESS_CODE(0),
    GENERIC_ERROR(1),
    INVALID_TOKEN(2),
    // Login through the carrier's SSO / USSD prompt
    USER_NOT_REGISTERED_IN_SSO(3),
    USER_NOT_RESPONDED_USSD(4),
    USER_RESPONDED_NO(5),
    // History lists with nothing to show
    TRANSFER_NOT_FOUND(6),
    INVALID_TRANSACTION_TABLE(7),
    SPIN_HISTORY_NOT_FOUND(8),
    // Transfer errors
    INVALID_TRANSFER_VALUE(9),
    INVALID_VALUE(10),
    INVALID_USER_FOR_SERVICE(11),
    NO_SERVICE_ACCOUNT(12),
    INVALID_BALANCE(13),
    UNAVAILABLE_SERVICE(14),
    AUTHOR_NOT_AVAILABLE(15),
    DESTINY_NOT_AVAILABLE_FOR_SERVICE(16),
    DESTINY_NUMBER_OF_TRANSFERS_EXCEEDED(17),
    TRANSFER_MESSAGE_INVALID(18),
    UNAVAILABLE_SERVICE_2(19),
    ORIGIN_NOT_PREPAID(20),
    DUPLICATED_PROCESS(21),
    PURCHASE_LIMIT_EXCEEDED(22),
    ORIGIN_NO_SERVICE_ACCOUNT(23),
    ORIGIN_NO_VALID_SERVICE(24),
    SERVICE_NOT_AVAILABEL_FOR_POSTPAID(25),
    ORIGIN_NUMBER_OF_TRANSFERS_EXCEEDED(26);

    private final int code;

    ResponseCodes(int code) {
        this.code = code;
    }

    /**
     * Match ErrorTO.code against this. For example, INVALID_TOKEN.getCode() is 2.
     */
    public int getCode() {
        return code;
    }
}
