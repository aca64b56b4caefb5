package ddcg;

import android.util.Log;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

/** A callback whose default bodies log the reply; callers override and call super. */
public class BaseCallBack<T> extends SimpleCallBack<T> {

    @Override
    public void onSuccess(T t) {
        Log.d("BaseCallBack", "onSuccess " + t);
    }

    @Override
    public void onError(ApiException e) {
        Log.d("BaseCallBack", "onError " + e);
    }
}
