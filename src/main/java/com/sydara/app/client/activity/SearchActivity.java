/*
 * Runs a search screen that swaps fragments in one container: an entry fragment first, then a
 * result-list fragment once a query is submitted. Queries come from the text box (keyboard search
 * action or the search icon) or from the launching intent, whose "INTENT_TYPE" picks which
 * fragment is shown first. Every submitted text query is also added to a comma-separated history
 * in shared preferences, with no repeats. The activity registers itself with the SysApplication
 * registries on create and removes itself from both on destroy.
 */
package com.sydara.app.client.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydara.app.client.R;
import com.sydara.app.client.app.SysApplication;
import com.sydara.app.client.fragment.SearchFragment;
import com.sydara.app.client.fragment.SearchListFragment;
import com.sydara.app.client.util.SharePreferencesUtil;

public class SearchActivity extends BaseActivity {

    /**
     * Set up lazily by getInstance and used only by initView, which commits this one transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private ImageView mImgSearch;
    public EditText mEtSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SysApplication.getInstance().addActivity(this);
        SysApplication.getInstance().addStutyCardActivity(this);
        setBack();
        mImgSearch = (ImageView) findViewById(R.id.search_bar);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSearch();
            }
        });

        mEtSearch = (EditText) findViewById(R.id.et_search);
        // Makes the keyboard show a search action, which leads to the same bindSearch path as
        // tapping the icon.
        mEtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    bindSearch();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });

        // Type 0, or no type extra, shows the entry fragment; type 1 goes straight to results; any
        // other value matches no case, so no fragment is committed.
        if (getIntent() == null) {
            initView();
        } else {
            int type = getIntent().getIntExtra("INTENT_TYPE", 0);
            switch (type) {
                case 0:
                    initView();
                    break;
                case 1:
                    // The id and name extras are joined with a comma, e.g. id "12" and name "Math"
                    // give "12,Math"; a missing extra joins as the text "null".
                    String strValue1 = getIntent().getStringExtra("INTENT_ID")
                            + "," + getIntent().getStringExtra("INTENT_NAME");
                    initSearchView(strValue1, type);
                    break;
            }

        }
    }

    /**
     * Blank or whitespace-only input only shows a toast; otherwise the trimmed text is searched
     * with type 0 and then recorded in the history.
     */
    private void bindSearch() {
        String str = mEtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            showToast("请输入搜索内容");
        } else {
            initSearchView(str, 0);
            bindHistoryRecord(str);
        }
    }

    /**
     * The query text goes under "INTENT_NAME" and the type under "INTENT_ID", so the list fragment
     * must read these keys that way round; replace leaves exactly one fragment in the container.
     */
    public void initSearchView(String searchStr, int type) {
        hideSoftInputView();
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_NAME", searchStr);
        args.putInt("INTENT_ID", type);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }


    /*保存历史记录*/
    private void bindHistoryRecord(String search) {
        // History is one comma-joined string with the oldest entry first: stored "a,b" plus "c"
        // becomes "a,b,c", while "b" leaves it unchanged.
        String keys = SharePreferencesUtil.getSearchHistory(getApplicationContext());
        if (!TextUtils.isEmpty(keys)) {
            String[] strs = keys.split(",");
            boolean isExit = false;
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].equals(search)) {
                    isExit = true;
                }
            }
            if (!isExit) {
                keys = keys + "," + search;
            }
        } else {
            keys = search;
        }
        SharePreferencesUtil.saveSearchHistory(getApplicationContext(), keys);
    }


    /**
     * Creates the manager and transaction only on the first call, so later calls reuse the same
     * transaction object.
     */
    private void getInstance() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
        }
    }

    private void initView() {
        getInstance();
        transaction.replace(R.id.fragment, new SearchFragment());
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
        SysApplication.getInstance().removeStudyCardActivity(this);
    }
}
