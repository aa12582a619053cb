/*
 * Lists JBean names in pop_item_txt rows and marks one row as selected by its background. getView
 * binds the name through a cached holder, then compares the row's position with selectedPosition
 * to choose selector_bg_fan for the selected row and selector_bg for all others.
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

public class SelectableTextAdapter extends BaseAdapter {
    private Context context;
    private List<JBean> items;
    /**
     * Set only by the constructor in this class; -1, or any value outside 0..getCount()-1, leaves
     * every row with the plain background.
     */
    private int selectedPosition = -1;

    public SelectableTextAdapter(Context context, List<JBean> beans,int selectedPosition) {
        this.context = context;
        this.items = beans;
        this.selectedPosition = selectedPosition;
    }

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
            view = LayoutInflater.from(this.context).inflate(R.layout.pop_item_txt, parent, false);
            SelectableTextViewHolder popTextViewHolder = new SelectableTextViewHolder();
            popTextViewHolder.nameText = (TextView) view.findViewById(R.id.textView2);
            view.setTag(popTextViewHolder);
        }
        bindItem(getBean(position), (SelectableTextViewHolder) view.getTag());
        // Both branches set a background because recycled rows keep the last one applied; without
        // the else, a reused selected row would stay highlighted at another position.
        if (selectedPosition == position) {
            view.setBackgroundResource(R.drawable.selector_bg_fan);
        } else {
            view.setBackgroundResource(R.drawable.selector_bg);
        }
        return view;
    }

    private void bindItem(JBean bean, SelectableTextViewHolder holder) {
        holder.nameText.setText(bean.getName());
    }

    class SelectableTextViewHolder {
        private TextView nameText;
    }
}
