package com.ixvevio.pay.network;

/**
 * A failed request, with one of the {@link ApiTask.Callback} error codes.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        this(code, message, null);
    }

    /**
     * The message is taken from cause, so cause must not be null.
     */
    public HttpException(int code, Throwable cause) {
        this(code, cause.getMessage(), cause);
    }

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
