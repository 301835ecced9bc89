/*
 * Search screen with a back button, a category label and a search field above a goods list. All
 * clicks go through one handler, which closes the screen, opens a CategoryDialog, or focuses the
 * input and raises the keyboard.
 */
package com.obtavel.zresale.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.search.category2.CategoryDialog;
import com.obtavel.zresale.util.UiUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout searchBackLayout;
    private TextView categoryView;
    private EditText searchInput;
    private RecyclerView goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);
        // The views must be looked up after setContentView, because findViewById searches the
        // inflated layout.
        initViews();

    }

    private void initViews() {
        searchBackLayout = findViewById(R.id.ll_search_back);
        categoryView = findViewById(R.id.tv_category);
        searchInput = findViewById(R.id.ed_search_input);
        goodsList = findViewById(R.id.rv_goods_list);

        //events

        searchBackLayout.setOnClickListener(this);
        categoryView.setOnClickListener(this);
        // The input has its own click listener, so a tap runs onClick even before the field has
        // focus.
        searchInput.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_back:
                finish();
                break;

            case R.id.tv_category:
                // A new dialog is built on every tap of the category label.
                CategoryDialog dialog = new CategoryDialog(this);
                dialog.show();
                break;

            case R.id.ed_search_input:
                // Focus, touch-mode focus and cursor are all switched on before requestFocus, so
                // the input can take focus and show a caret even if the layout made it
                // unfocusable; the keyboard is raised only after that.
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.setCursorVisible(true);
                searchInput.requestFocus();
                UiUtils.showKeyboard(this,searchInput);


                break;
        }

    }
}
