/*
 * Turns a list of ComPingBean records into comment rows for an adapter-backed list view. getView
 * inflates a row once, caches its child views in a CommentViewHolder stored as the row's tag, and
 * hands the bean and holder to bindItem, which fills name, date and content and decides whether
 * the reply block shows. The hideReply flag, fixed at construction, takes precedence over any
 * reply the bean carries. footerAdapter is a separate inner adapter that reports three rows of
 * another layout with no data bound.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.ComPingBean;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<ComPingBean> comments;
    /**
     * When true, bindItem hides both reply views for every row and never sets the reply text.
     */
    private boolean hideReply;

    public CommentAdapter(Context context, List<ComPingBean> comments, boolean hideReply) {
        this.context = context;
        this.comments = comments;
        this.hideReply = hideReply;
    }

    public ComPingBean getComment(int position) {
        return this.comments.get(position);
    }

    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return this.comments == null ? 0 : this.comments.size();
    }

    public Object getItem(int position) {
        return getComment(position);
    }

    public long getItemId(int position) {
        return 10;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Only a freshly inflated row gets a holder; a recycled row already carries one in its
        // tag, and the cast below relies on every row having come through this branch.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_pingjia, parent, false);
            CommentViewHolder commentViewHolder = new CommentViewHolder();
            commentViewHolder.replyText = (TextView) view.findViewById(R.id.pingjia_huifu);
            commentViewHolder.replyView = view.findViewById(R.id.pingjia_shw);
            commentViewHolder.contentText = (TextView) view.findViewById(R.id.pingjia_context);
            commentViewHolder.timeText = (TextView) view.findViewById(R.id.pingjia_time);
            commentViewHolder.nameText = (TextView) view.findViewById(R.id.pingjia_name);
            commentViewHolder.itemView = view;
            view.setTag(commentViewHolder);
        }
        bindItem(getComment(position), (CommentViewHolder) view.getTag());
        return view;
    }

    private void bindItem(ComPingBean bean, CommentViewHolder holder) {
        // Both branches set visibility explicitly because rows are recycled: a row that showed a
        // reply must be hidden again when it is reused for a comment without one.
        if (hideReply) {
            holder.replyText.setVisibility(View.GONE);
            holder.replyView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bean.getReplyContent())) {
                holder.replyText.setVisibility(View.GONE);
                holder.replyView.setVisibility(View.GONE);
            } else {
                holder.replyText.setVisibility(View.VISIBLE);
                holder.replyView.setVisibility(View.VISIBLE);
            }
            // The prefix is written even when the reply is empty, but the views were just hidden
            // in that case, so only non-empty replies are seen; a reply of "ok" shows as the label
            // followed by "ok".
            holder.replyText.setText("店家回复:" + bean.getReplyContent());
        }
        holder.contentText.setText(bean.getCommentContent());
        holder.timeText.setText(bean.getCommentDate());
        holder.nameText.setText(bean.getCommentNickName());
    }

    class CommentViewHolder {
        private View replyView;
        private View itemView;
        private TextView replyText;
        private TextView contentText;
        private TextView timeText;
        private TextView nameText;
    }

    /**
     * Reports three rows, each an inflated adapter_pingjia_pic layout returned as-is; getItem
     * gives null and every id is 0.
     */
    BaseAdapter footerAdapter = new BaseAdapter() {
        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_pingjia_pic, parent, false);
            }
            return view;
        }
    };
}
