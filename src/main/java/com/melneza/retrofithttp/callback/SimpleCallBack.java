/*
 * onSuccess gets the reply as T and onError gets the failure; PostRequest calls exactly one of
 * them per request.
 */
package com.melneza.retrofithttp.callback;

import com.melneza.retrofithttp.exception.ApiException;

/** Receives the reply of a request on the main thread. */
public abstract class SimpleCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
