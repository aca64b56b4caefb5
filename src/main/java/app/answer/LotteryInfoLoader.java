/*
 * Posts one request and, when the reply's code field is 1, parses the data.info array into the
 * static lotteryInfoList with Gson so that other code can read it. Request errors are ignored, and
 * a parse exception leaves the list as it was. The raw reply is logged after each success
 * callback.
 */
package app.answer;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalix.answer.lottery.LotteryInfoEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取抽奖信息
 */

public class LotteryInfoLoader {
	/**
	 * Null until the first successful parse. Each later success replaces the whole list.
	 */
	public static List<LotteryInfoEntity> lotteryInfoList;
	
	public static void loadLotteryInfo() {
		final String url = "http://service.example/ent/reward/lucky_draw_info";

		RetrofitHttpManager.post(url).execute(new SimpleCallBack() {
			@Override
			public void onError(ApiException e) {}

			@Override
			public void onSuccess(Object t) {
				parseLotteryInfo((String) t);
			}

			public void parseLotteryInfo(String result) {
				try {
					JSONObject lotteryInfoObject = new JSONObject(result);
					// Any code other than 1 leaves the list untouched.
					if (lotteryInfoObject.optInt("code") == 1) {
						JSONObject dataObject = lotteryInfoObject.optJSONObject("data");
						// TypeToken keeps the generic element type, which Gson needs in order to
						// build LotteryInfoEntity objects rather than plain maps.
						Type lotteryInfoListType = new TypeToken<ArrayList<LotteryInfoEntity>>(){}.getType();
						lotteryInfoList = new Gson().fromJson(dataObject.optJSONArray("info").toString(), lotteryInfoListType);
					}

				} catch (Exception e) {
				}

				// The reply is logged whether or not parsing succeeded.
				LogUtils.log("LOTTERY_URL", "result=" + result);
			}
		});
	}
}
