/*
 * Binds a list of UserInfo rows into item_account views, marking the row whose id equals
 * currentUserId and ticking the row whose id equals selectedId. Views are looked up on every bind
 * through a bare ViewHolder. Each bind sets the click handlers again, so a recycled row reports
 * its current user.
 */
package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on the device: the logged-in one is marked, the chosen one is ticked. A tap on
 * a row ({@code account_rl}) or on its delete ({@code clear_account_tv}) reaches the listener with
 * that row's {@link UserInfo}.
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final DialogClickListener listener;
    /**
     * Fixed at construction; marking a different logged-in account needs a new adapter.
     */
    private final String currentUserId;
    /**
     * setSelectedId does not refresh; the caller must notify for the tick to move.
     */
    private String selectedId;
    private List<UserInfo> list = new ArrayList<>();

    public AccountAdapter(Context context, DialogClickListener listener, String currentUserId) {
        this.context = context;
        this.listener = listener;
        this.currentUserId = currentUserId;
    }

    public void setData(List<UserInfo> data) {
        // Null becomes an empty list; a given list is used by reference, so later edits to it show
        // only after a notify.
        list = data == null ? new ArrayList<UserInfo>() : data;
        notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserInfo user = list.get(position);
        View item = holder.itemView;
        ImageLoader2.getInstance().loadHead((ImageView) item.findViewById(R.id.account_head_iv), user.getHeadImg(), R.mipmap.ic_launcher);
        ((TextView) item.findViewById(R.id.account_name_tv)).setText(user.getNickName());
        ((TextView) item.findViewById(R.id.account_mobile_tv)).setText(user.getMobile());
        // TextUtils.equals treats two nulls as equal, so a user with no id is marked current when
        // currentUserId is also null.
        item.findViewById(R.id.account_current_tv).setVisibility(TextUtils.equals(currentUserId, user.getUserId()) ? View.VISIBLE : View.GONE);
        ((ImageView) item.findViewById(R.id.account_check_iv)).setImageResource(
                TextUtils.equals(selectedId, user.getUserId()) ? R.mipmap.check_pressed : R.mipmap.check_normal);
        // Row and delete button get the same user object; telling which of the two was tapped is
        // left to the listener.
        ViewClickUtils.setOnClick(item.findViewById(R.id.account_rl), listener, user);
        ViewClickUtils.setOnClick(item.findViewById(R.id.clear_account_tv), listener, user);
    }
}
