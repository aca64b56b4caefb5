/*
 * Provides an HTTP callback base whose default success and error bodies write the reply to the
 * debug log, so subclasses can override one method and call super to keep the log.
 */
package ddcg;

import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

/** A callback whose default bodies log the reply; callers override and call super. */
public class BaseCallBack<T> extends SimpleCallBack<T> {

    @Override
    public void onSuccess(T t) {
        LogUtil.d("BaseCallBack", "onSuccess " + t);
    }

    @Override
    public void onError(ApiException e) {
        LogUtil.d("BaseCallBack", "onError " + e);
    }
}
