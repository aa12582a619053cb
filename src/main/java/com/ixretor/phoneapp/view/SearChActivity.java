/*
 * Search screen with a text box, a history list of past searches, and a button that opens
 * PMerchantSearchListActivity. Every change to the text box fetches keyword suggestions. While the
 * box is empty the history list shows, and a successful suggestion request swaps in the suggestion
 * list. History is kept through ObjectStore under "sousuo". performSearch moves the keyword to the
 * front, and onResume reloads the history and adds a trailing row that clears it. The item click
 * handler treats that last row as the clear action.
 */
package com.ixretor.phoneapp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.SearchHistoryAdapter;
import com.ixretor.phoneapp.adapter.SuggestionAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.LianXiangBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ObjectStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearChActivity extends BaseActivity {
    private TextView backView, searchButton;
    private TextView titleView;
    private EditText searchInput;
    private ListView historyList, suggestList;
    /**
     * URL-encoded (UTF-8) text of the search box, refreshed on every edit. performSearch reads the
     * box directly instead of using this field.
     */
    private String keyword;
    private SearchHistoryAdapter historyAdapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (searchButton == v) {
                performSearch();
            } else if (backView == v) {
                // Hides the soft keyboard before leaving, using the window token of the focused
                // view.
                InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //keyword 为搜索框内容的 URL 编码，每次输入变化时更新
            try {
                // Encoding turns spaces into '+', so "a b" is sent as "a+b". An empty box encodes
                // to an empty string, which selects the history branch below.
                keyword = URLEncoder.encode(s + "", "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (keyword.equals("") || keyword == null) {
                suggestList.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
            } else {
                // requestParams is a field reused for every request, so its text entry is
                // overwritten on each keystroke.
                requestParams.put("text", keyword);
                getUrl(ApiUrls.searchWordUrl, requestParams, false, new HttpCallback<List<LianXiangBean>>(SearChActivity.this) {
                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                        suggestList.setVisibility(View.GONE);
                        historyList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(List<LianXiangBean> lianXiangBeans, String msg) {
                        suggestList.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.GONE);
                        // Each success builds a new adapter over the returned suggestions.
                        suggestList.setAdapter(new SuggestionAdapter(lianXiangBeans, SearChActivity.this));
                    }
                }, null, "提交中...", false);
            }
        }
    };
    HashMap<String, String> requestParams = new HashMap<String, String>();
    private int page = 1;

    private void clearHistory() {    //清空本地保存的搜索历史
        ObjectStore store = new ObjectStore(SearChActivity.this);
        store.saveObject(null, "sousuo");
    }

    /**
     * Saves the trimmed keyword at the front of the history and opens the results screen. Any
     * existing copy is removed first, so a keyword appears once: stored [b, a, c] and a search for
     * a give [a, b, c]. When more than ten entries remain after that, the last and oldest one is
     * dropped before the new keyword is added.
     */
    private void performSearch() {
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索关键字");
        } else {
            ArrayList<String> keywords = new ArrayList<>();
            ObjectStore store = new ObjectStore(this);
            Object object = store.loadObject("sousuo");
            if (object != null) {
                ArrayList<String> storedKeywords = (ArrayList<String>) object;
                if (storedKeywords.contains(keyword)) {
                    storedKeywords.remove(keyword);
                }
                if (storedKeywords.size() > 10) {
                    storedKeywords.remove(storedKeywords.get(storedKeywords.size() - 1));
                }
                keywords.addAll(storedKeywords);
            }
            keywords.add(0, keyword);
            store.saveObject(keywords, "sousuo");
            // The results screen gets the trimmed keyword unencoded and encodes it itself.
            startActivity(new Intent(this, PMerchantSearchListActivity.class).putExtra("mEdtContent", keyword));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        backView = (TextView) findViewById(R.id.back_tv);
        searchInput = (EditText) findViewById(R.id.search_txt);
        searchButton = (TextView) findViewById(R.id.btn_pingjia);
        historyList = (ListView) findViewById(R.id.pingjia_list);
        suggestList = (ListView) findViewById(R.id.lianxiang_list);
        titleView = (TextView) findViewById(R.id.title);

        titleView.setText("搜索");

        backView.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the clear-history entry appended in onResume. Clicking it
                // empties the list by giving the adapter null, and wipes the stored history. Other
                // rows open results for their keyword without reordering the history.
                if (position == historyAdapter.getCount() - 1) {
                    historyList.setAdapter(historyAdapter = new SearchHistoryAdapter(SearChActivity.this, null));
                    clearHistory();
                } else {
                    startActivity(new Intent(SearChActivity.this, PMerchantSearchListActivity.class)
                            .putExtra("mEdtContent", historyAdapter.getKeyword(position)));
                }
            }
        });
        searchInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Checks for a focused view first, since the window token comes from it.
        if (manager.isActive() && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume shows a just-searched keyword on return from the results screen.
        // When nothing is stored, no adapter is set, so the list stays empty and historyAdapter
        // stays null.
        ObjectStore store = new ObjectStore(this);
        Object keywords = store.loadObject("sousuo");
        if (keywords != null) {
            ArrayList<String> storedKeywords = (ArrayList<String>) keywords;
            // This row must stay last, because the item click handler finds the clear action at
            // position getCount() - 1.
            storedKeywords.add("清除历史记录");
            historyList.setAdapter(historyAdapter = new SearchHistoryAdapter(this, storedKeywords));
        }
    }

}
