/*
 * Immutable pair of a success or failure flag and the raw response JSON. It comes with a callback
 * interface that receives it along with an int.
 */
package com.ixrovex.tdv.rockoftalk.httpclient;

public class TDVApiResult {
    public static enum EnumResult {
        SUCCESS, FAIL;
    }

    private EnumResult result;
    private String responseJson;

    public TDVApiResult(String responseJson, EnumResult result) {
        this.result = result;
        this.responseJson = responseJson;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public EnumResult getResult() {
        return result;
    }

    @Override public String toString() {
        return "TDVApiResult{" +
                "result=" + result +
                ", responseJson='" + responseJson + '\'' +
                '}';
    }

    public interface Callback {
        /**
         * The int is passed through untouched for the implementer to interpret.
         */
        public void showDialog(TDVApiResult tdvApiResult, int activity);
    }
}
