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

/**
 * Shows one JBean name per row using the pop_item_right_txt layout. The list is held by reference,
 * and null counts as empty.
 */
public class PopRightTextAdapter extends BaseAdapter {
    private Context context;
    private List<JBean> items;

    public PopRightTextAdapter(Context context, List<JBean> beans) {
        this.context = context;
        this.items = beans;
    }

    /**
     * i must lie within 0..getCount()-1.
     */
    public JBean getBean(int i) {
        return this.items.get(i);
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int i) {
        return getBean(i);
    }

    /**
     * All rows share id 10; identify rows by position.
     */
    public long getItemId(int i) {
        return 10;
    }

    /**
     * The holder is created once per inflated view and reused through its tag.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.pop_item_right_txt, viewGroup, false);
            PopRightTextViewHolder popTextViewHolder = new PopRightTextViewHolder();
            popTextViewHolder.nameText = (TextView) view.findViewById(R.id.textView2);
            view.setTag(popTextViewHolder);
        }
        bindItem(getBean(i), (PopRightTextViewHolder) view.getTag());
        return view;
    }

    private void bindItem(JBean bean, PopRightTextViewHolder holder) {
        holder.nameText.setText(bean.getName());
    }

    class PopRightTextViewHolder {
        private TextView nameText;
    }
}
