/*
 * Gson target for the campaign backend's reply, read from the JSON fields toast and coin.
 */
package com.ixtavia;

public class Data {
    private String toast, coin;

    public String getToast() {
        return toast;
    }

    public String getCoin() {
        return coin;
    }
}
