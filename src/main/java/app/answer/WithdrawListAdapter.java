/*
 * Binds one denomination cell per item and marks the cell at selectedPosition as selected. Clicks
 * are only passed on: the adapter never moves the selection itself, so the listener must call
 * setSelectedPosition to change it, which redraws every cell. The list is held by reference, and a
 * null list shows no cells.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.me.entity.WithdrawItemData;

import java.math.BigDecimal;
import java.util.List;

/**
 * The personal page's grid of withdraw denominations: one cell each, the chosen one marked
 * selected, a withdrawn one ("-2") labelled so.
 */
public class WithdrawListAdapter extends RecyclerView.Adapter<WithdrawListAdapter.ViewHolder> {
    private final Context context;
    private final List<WithdrawItemData> data;
    /**
     * Starts at 0, so the first cell shows as selected before any click.
     */
    private int selectedPosition = 0;
    private OnWithdrawItemClickListener listener;

    public interface OnWithdrawItemClickListener {
        void onItemClick(int position);
    }

    public WithdrawListAdapter(Context context, List<WithdrawItemData> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemClickListener(OnWithdrawItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_denomination, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        WithdrawItemData item = data.get(position);
        // BigDecimal drops trailing zeros without switching to exponent form, so 10.0 shows as 10元
        // and 0.50 as 0.5元.
        holder.amount.setText(BigDecimal.valueOf(item.getDenomination()).stripTrailingZeros().toPlainString() + "元");
        holder.status.setVisibility("-2".equals(item.getStatus()) ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are recycled and would otherwise keep the previous
        // cell's state.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the position at click time, not the one bound here,
                    // so the index stays right after items move; it can be
                    // RecyclerView.NO_POSITION while the holder is being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.tv_amount);
            status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }
}
