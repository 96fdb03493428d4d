/*
 * Binds ChatBean rows into one item_chat layout holding both a left and a right block, and shows
 * one of them per row by type. The user's own message shows a head and text. The seller's card
 * joins its content with labelled wx, qq and phone lines through line(). Only the left head gets a
 * click handler.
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
import com.brarolia.wshypf.bean.ChatBean;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows: type 2 is the user's own message (right); any other type is the seller's contact card
 * (left, its wx/qq/phone), whose head ({@code head_left}) reaches the listener when tapped.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final DialogClickListener listener;
    private List<ChatBean> list = new ArrayList<>();

    public ChatAdapter(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<ChatBean> data) {
        list = data == null ? new ArrayList<ChatBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatBean bean = list.get(position);
        View item = holder.itemView;
        boolean mine = bean.getType() == 2;
        // Both blocks are set on every bind because one view type serves both sides, and a
        // recycled view may come from the other side.
        item.findViewById(R.id.chat_left_ll).setVisibility(mine ? View.GONE : View.VISIBLE);
        item.findViewById(R.id.chat_right_ll).setVisibility(mine ? View.VISIBLE : View.GONE);
        if (mine) {
            ImageLoader2.getInstance().loadHead((ImageView) item.findViewById(R.id.head_right), bean.getHead(), R.mipmap.ic_launcher);
            ((TextView) item.findViewById(R.id.content_right)).setText(bean.getContent());
        } else {
            ImageLoader2.getInstance().loadHead((ImageView) item.findViewById(R.id.head_left), bean.getHead(), R.mipmap.ic_launcher);
            // Example: content "hi", wx "abc", qq empty, phone "123" gives "hi", then 微信：abc and
            // 电话：123 on new lines; with no content the wx line comes first, with no leading
            // newline.
            StringBuilder card = new StringBuilder();
            if (!TextUtils.isEmpty(bean.getContent())) {
                card.append(bean.getContent());
            }
            line(card, "微信：", bean.getWx());
            line(card, "QQ：", bean.getQq());
            line(card, "电话：", bean.getPhone());
            ((TextView) item.findViewById(R.id.content_left)).setText(card);
            // Passes the ChatBean; right-side rows set no handler, and any left handler a recycled
            // view keeps sits on a hidden block.
            ViewClickUtils.setOnClick(item.findViewById(R.id.head_left), listener, bean);
        }
    }

    /**
     * Skips null or empty values and adds a newline only when the card already has text, so the
     * card never starts with a blank line.
     */
    private static void line(StringBuilder card, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            card.append(card.length() > 0 ? "\n" : "").append(label).append(value);
        }
    }
}
