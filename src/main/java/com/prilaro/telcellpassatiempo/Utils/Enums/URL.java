package com.prilaro.telcellpassatiempo.Utils.Enums;

/**
 * Backend endpoints. toString() gives the whole address: the base setting plus the path. The
 * history paths hold %d for offset, then limit.
 */
public enum URL {
    BALANCE("balance"),
    CHECK_VERSION("version"),
    FAQ("pim/app?p=11"),
    FRIENDS_LIST("friends"),
    FRIENDS_UPADATE("friends/update"),
    HEADER_ENRICHMENT("header"),
    HELP_REPORT("help/report"),
    HELP_SUGGESTIONS("help/suggestions"),
    HOME("home"),
    LOGIN("login"),
    /**
     * Fill with String.format(PRIZE_HISTORY.toString(), offset, limit). Offset 20 and limit 10
     * give "history/prizes?offset=20&limit=10" after the base.
     */
    PRIZE_HISTORY("history/prizes?offset=%d&limit=%d"),
    PRIZE_LIST("prizes"),
    PRIZE_TOTAL("prizes/total"),
    REGISTER_DEVICE_ID("device"),
    REGISTER_NEW_ACCOUNT("pim/app?p=1"),
    REQUEST("request"),
    SPIN_HISTORY("history/spins?offset=%d&limit=%d"),
    SPIN_PRIZE("spin"),
    TERMS_AND_CONDITIONS_SERVICE("pim/app?p=12"),
    TERMS_AND_CONDITIONS_SPIN("pim/app?p=13"),
    TOKEN_VALIDATE("token/validate"),
    TRANSFER("transfer"),
    TRANSFER_HISTORY("history/transfers?offset=%d&limit=%d"),
    TRANSFER_OPTIONS("transfer/options"),
    TUTORIAL("pim/app?p=10");

    // Ends with '/'; the paths are appended to it
    private static String baseUrl = "http://portal.example/";

    private final String path;

    URL(String path) {
        this.path = path;
    }

    /**
     * Changes every constant at once, and the tests point it at their own server. The value must
     * end with '/'.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    @Override
    public String toString() {
        // Built on each call, so a later setBaseUrl changes every constant. A string taken earlier
        // keeps the old base.
        return baseUrl + path;
    }
}
