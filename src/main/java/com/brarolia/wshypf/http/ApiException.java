package com.brarolia.wshypf.http;

/** A failed request: the server's {@code code}/{@code msg}, or code "-1" for a client-side failure. */
public class ApiException extends RuntimeException {
    private final String code;
    private final String msg;

    public ApiException(String code, String msg) {
        // The message joins both parts, for example "-2: expired". getMsg() returns the server
        // text alone.
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
