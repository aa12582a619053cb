/*
 * Shows a list of keyword strings, one per adapter_sousuo row. A new row stores a holder for its
 * textView3 in the tag; bindKeyword then sets the keyword text on every call to getView, whether
 * the row is new or recycled.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixretor.phoneapp.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied: strings added to or removed from the caller's list appear
     * once the adapter is notified.
     */
    private ArrayList<String> keywords;

    public SearchHistoryAdapter(Context context,ArrayList<String> list) {
        this.context = context;
        this.keywords = list;
    }

    public String getKeyword(int position) {
        return this.keywords.get(position);
    }

    public int getCount() {
        // Null counts as no history, giving zero rows just as an empty list does.
        return this.keywords == null ? 0 : this.keywords.size() ;
    }

    public Object getItem(int position) {
        return getKeyword(position);
    }

    public long getItemId(int position) {
        return 10;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_sousuo, parent, false);
            SearchHistoryViewHolder searchHistoryViewHolder = new SearchHistoryViewHolder();
            searchHistoryViewHolder.keywordText = (TextView) view.findViewById(R.id.textView3);
            view.setTag(searchHistoryViewHolder);
        }
        bindKeyword(getKeyword(position), (SearchHistoryViewHolder) view.getTag());
        return view;
    }


    private void bindKeyword(String keyword, SearchHistoryViewHolder holder) {
        holder.keywordText.setText(keyword);
    }

    class SearchHistoryViewHolder {
        private TextView keywordText;
    }

}
