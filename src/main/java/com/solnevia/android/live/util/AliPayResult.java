/*
 * The caller must run parse before getResultStatus. Until then, or when no part matches, the
 * status is null.
 */
package com.solnevia.android.live.util;

/**
 * Reads the string the Alipay SDK's pay returns, such as
 * "resultStatus={9000};memo={};result={...}".
 */
public class AliPayResult {

    private String rawResult;
    private String resultStatus;

    public AliPayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                // Takes the text between the opening brace and the part's last closing brace, e.g.
                // "resultStatus={9000}" gives "9000".
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
