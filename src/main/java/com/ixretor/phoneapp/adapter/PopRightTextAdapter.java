/*
 * Lists JBean names in single-TextView rows of the pop_item_right_txt layout. getView inflates a
 * row only when none is recycled, stores a holder with its text view as the tag, and bindItem
 * writes the bean's name into it.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.JBean;

import java.util.List;

public class PopRightTextAdapter extends BaseAdapter {
    private Context context;
    private List<JBean> items;

    public PopRightTextAdapter(Context context, List<JBean> beans) {
        this.context = context;
        this.items = beans;
    }

    /**
     * Reads straight from the list given to the constructor, which is kept by reference, so the
     * caller's later changes show once the adapter is told of them.
     */
    public JBean getBean(int position) {
        return this.items.get(position);
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return getBean(position);
    }

    public long getItemId(int position) {
        return 10;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Passing parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list here.
            view = LayoutInflater.from(this.context).inflate(R.layout.pop_item_right_txt, parent, false);
            PopRightTextViewHolder popTextViewHolder = new PopRightTextViewHolder();
            popTextViewHolder.nameText = (TextView) view.findViewById(R.id.textView2);
            view.setTag(popTextViewHolder);
        }
        bindItem(getBean(position), (PopRightTextViewHolder) view.getTag());
        return view;
    }

    private void bindItem(JBean bean, PopRightTextViewHolder holder) {
        holder.nameText.setText(bean.getName());
    }

    class PopRightTextViewHolder {
        private TextView nameText;
    }
}
