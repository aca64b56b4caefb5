package app.answer;

import android.util.Log;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

/** A callback whose default bodies log the reply; callers override and call super. */
public class JsonCallback<T> extends SimpleCallBack<T> {

    @Override
    public void onSuccess(T t) {
        Log.d("JsonCallback", "onSuccess " + t);
    }

    @Override
    public void onError(ApiException e) {
        Log.d("JsonCallback", "onError " + e);
    }
}
