/*
 * Shows a list of sign entries, each with a label, a title and an image loaded with a placeholder.
 * Status 2 picks a different pair of text colors. Every position is its own view type, which is
 * how positions 4 and 6 get other layouts. setSignList swaps the data and rebinds all rows.
 */
package app.answer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.FragmentPhoneEntry;

import java.util.List;

public class SignAdapter extends RecyclerView.Adapter {
    private List<FragmentPhoneEntry.DataBean.SignListBean> signList;
    private Context context;

    public SignAdapter(Context context, List<FragmentPhoneEntry.DataBean.SignListBean> signList) {
        this.context = context;
        this.signList = signList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSignViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindSignItem((SignViewHolder) holder, position);
    }

    @NonNull
    public SignViewHolder createSignViewHolder(@NonNull ViewGroup parent, int viewType) {
        // the view type is the item position, so items 4 and 6 get their own layouts
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item, parent, false);
        if (viewType == 4){
            view = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item_left, parent, false);
        }else if (viewType == 6){
            view = LayoutInflater.from(context).inflate(R.layout.fragment_sign_item_right, parent, false);
        }

        return new SignViewHolder(view);
    }

    public void bindSignItem(@NonNull SignViewHolder holder, final int position) {
        FragmentPhoneEntry.DataBean.SignListBean signListBean = signList.get(position);

        // A null entry binds nothing and leaves the holder as it was.
        if (signListBean != null) {
            holder.titleView.setText(signListBean.getLabel());
            holder.timeView.setText(signListBean.getTitle());
            // Status 2 gets its own pair of text colors. Every other status, including unknown
            // values, uses the other pair.
            if (signListBean.getStatus() == 2) {
                holder.titleView.setTextColor(Color.parseColor("#A9511A"));
                holder.timeView.setTextColor(Color.parseColor("#FFF6D6"));
            }else {
                holder.titleView.setTextColor(Color.parseColor("#C8B0FC"));
                holder.timeView.setTextColor(Color.parseColor("#CBA7FF"));
            }

            ImageUtils.loadWithPlaceholder(holder.iconView, signListBean.getImage(), R.drawable.fragment_sign_normal);

        }
    }

    @Override
    public int getItemCount() {
        return signList == null ? 0 : signList.size();
    }

    /**
     * Replaces the list reference and rebinds all rows. Because view types follow positions, a
     * longer list also creates holders for the new positions.
     */
    public void setSignList(List<FragmentPhoneEntry.DataBean.SignListBean> signList) {
        this.signList = signList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class SignViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView timeView;

        public SignViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.img_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
