package com.caltalix.apollo.core.entity;

/**
 * Response envelope: code is one of ReturnCodes, message is the text for it, data is the payload.
 */
public class Message<T> {
    private String code;

    private String message;

    private T data;

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public T getData() {
        return this.data;
    }

    public void setData(final T data) {
        this.data = data;
    }
}
