/*
 * Shows LianXiangBean merchant names as suggestion rows and starts PMerchantSearchListActivity
 * when a name is tapped. The inflater is created once in the constructor; getView either builds a
 * row and its SuggestionViewHolder or takes the holder from a recycled row's tag, then sets the
 * text and a fresh click listener.
 */
package com.ixretor.phoneapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.bean.LianXiangBean;
import com.ixretor.phoneapp.view.PMerchantSearchListActivity;

import java.util.List;

public class SuggestionAdapter  extends BaseAdapter {
    private List<LianXiangBean> suggestions;
    private Context context;
    private LayoutInflater inflater;
    public SuggestionAdapter(List<LianXiangBean> list,Context context) {
        super();
        this.suggestions = list;
        this.context = context;
        // Built once from the constructor's context and reused for every row inflated later.
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return suggestions == null ? 0 : suggestions.size();
    }
    public LianXiangBean getSuggestion(int position) {
        return suggestions.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        return 10;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder holder = null;
        if (convertView == null) {
            holder= new SuggestionViewHolder();
            // With a null parent, the root element's layout attributes in lianxiang_item are not
            // applied, and the list gives the row default layout params.
            convertView =inflater.inflate(R.layout.lianxiang_item, null);
            holder.merchantNameText=(TextView)convertView.findViewById(R.id.merchantName);
            convertView.setTag(holder);
        }else
        {
            holder = (SuggestionViewHolder)convertView.getTag();

        }
        holder.merchantNameText.setText(suggestions.get(position).getMerchantName());
        // The listener sits on the text view, so only taps on the name launch the search. It reads
        // suggestions.get(position) at tap time, so it uses whatever item is at that position
        // then, and passes its name as the mEdtContent extra.
        holder.merchantNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                context.startActivity(new Intent(context,PMerchantSearchListActivity.class)
                        .putExtra("mEdtContent",suggestions.get(position).getMerchantName()));
            }
        });
        return convertView;
    }

    class SuggestionViewHolder {
        private TextView merchantNameText;
    }

}
