/*
 * A search screen made of an edit box and a container whose content SearchFragmentViewManager
 * owns. onCreate creates the manager on that container and shows its start page. It then wires the
 * back button to finish, and both the search button and the keyboard's search action to search(),
 * which hands the trimmed text to the manager. The manager is created before any listener is set,
 * so a click can never reach a null manager.
 */
package com.solrorel.live.yese.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrorel.live.yese.R;

/**
 * 搜索页面
 * A search box over a container whose pages SearchFragmentViewManager switches: start page, then
 * loading, results, empty or failed page for each key searched.
 */
public class SearchActivity extends Activity {
    private EditText mSearchEditText;
    private SearchFragmentViewManager mSearchFragmentViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
        mSearchFragmentViewManager = new SearchFragmentViewManager(this,
                (ViewGroup) findViewById(R.id.search_container));
        // Shown immediately so the container is not blank before the first search.
        mSearchFragmentViewManager.showStartPageContainer();

        findViewById(R.id.back_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this activity; the search state is not kept anywhere.
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed by returning true; other actions return
                // false and keep the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // Trimming removes surrounding spaces from the key; text made only of spaces still reaches
        // the manager, since nothing here checks for it.
        mSearchFragmentViewManager.requestSearchResult(mSearchEditText.getText().toString().trim());
    }
}
