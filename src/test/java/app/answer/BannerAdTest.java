/*
 * Builds an AnswerListAdapter with a single banner row in a RecyclerView and fetches a banner ad
 * through the ad SDK's manager. The load callback hands the ad to the adapter. The test then
 * checks that the ad's view sits inside the list, and that it moves with the row when the row is
 * bound to a new holder.
 */
package app.answer;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The answer list's banner row, filled as the answer page fetches its banner ad. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void fetchedBannerAdReachesItsListenerAndShowsInTheBannerRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<QuestionEntity.AnswerListBean> rows = new ArrayList<>();
        QuestionEntity.AnswerListBean bannerRow = new QuestionEntity.AnswerListBean();
        // View type 1 marks this row for the adapter as the banner row.
        bannerRow.setViewType(1);
        rows.add(bannerRow);
        final AnswerListAdapter adapter = new AnswerListAdapter(activity, rows);
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(248100L).setAdCount(1)
                .setExpressViewSize(600, 0).setTemplate(100).build();
        final List<UnionBannerAd> loaded = new ArrayList<>();
        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(slot, new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(List<UnionBannerAd> ads) {
                loaded.addAll(ads);
                // The ad is rendered first and only then handed to the adapter, the same order the
                // answer page follows.
                ads.get(0).render();
                adapter.setBannerAd(ads.get(0));
            }

            // Errors are ignored here; if the load fails, the size assertion below catches it.
            @Override
            public void onError(int code, String message) {
            }
        });
        // Runs the pending main-looper work, which both delivers onLoad and lays out the list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
        TextView adView = (TextView) loaded.get(0).getView();
        assertEquals("广告", adView.getText().toString());
        // The chain runs from the ad view to the holder's container, then to the row's item view,
        // then to the RecyclerView.
        assertEquals(list, adView.getParent().getParent().getParent());

        // A change animation binds the banner to a second holder while the first still holds it.
        adapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A view can have only one parent. The ad view can therefore sit in the new holder's
        // container only after it has left the old one.
        assertEquals(((AnswerListAdapter.BannerViewHolder) list.findViewHolderForAdapterPosition(0)).container, adView.getParent());
    }
}
