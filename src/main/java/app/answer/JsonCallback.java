package app.answer;

import ddcg.BaseCallBack;

/** The older pages' name for the callback whose default bodies log the reply. */
public class JsonCallback<T> extends BaseCallBack<T> {
}
