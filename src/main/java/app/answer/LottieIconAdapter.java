/*
 * Shows a plain list of lucky-box icons. Each row loads an image and sets a description from a
 * LuckyBoxIconBean. All rows share one layout and one holder type, built by createIconViewHolder
 * and filled by bindIcon.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.LottieEntry;

import java.util.List;

public class LottieIconAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> iconList;
    private Context context;

    public LottieIconAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> iconList) {
        this.context = context;
        this.iconList = iconList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createIconViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindIcon((LottieIconViewHolder) holder, position);
    }

    @NonNull
    public LottieIconViewHolder createIconViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lottie_item, parent, false);
        return new LottieIconViewHolder(view);
    }

    /**
     * A null entry binds nothing, so a recycled holder keeps the image and text of the item it
     * showed before.
     */
    public void bindIcon(@NonNull LottieIconViewHolder holder, final int position) {
        LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean luckyBoxIconBean = iconList.get(position);

        if (luckyBoxIconBean != null) {
            ImageUtils.load(holder.iconView, luckyBoxIconBean.getIcon());
            holder.descView.setText(luckyBoxIconBean.getDesc());
        }
    }

    @Override
    public int getItemCount() {
        return iconList == null ? 0 : iconList.size();
    }

    /**
     * Caches the icon and description views, looked up once when the row is created.
     */
    public class LottieIconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView descView;

        public LottieIconViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.lottie_img);
            descView = itemView.findViewById(R.id.lottie_title);
        }
    }
}
