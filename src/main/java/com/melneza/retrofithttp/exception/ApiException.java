/*
 * Checked exception that keeps an int status code beside its message, returns it from getCode and
 * puts both into toString.
 */
package com.melneza.retrofithttp.exception;

/** A request that failed: the HTTP code (-1 when no reply came) and the reason. */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
