/*
 * Shows one tag in a TagFragment. The tag arrives as JSON in the "TAG" extra, and the toolbar
 * title is "#" followed by the tag name. The activity is registered on the event bus from onResume
 * to onPause. Any options item, the up arrow included, closes it.
 */
package com.syvefen.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.syvefen.fragment.TagFragment;
import com.syvefen.free.R;
import com.syvefen.model.Tag;
import com.syvefen.util.BusProvider;

public class TagActivity extends MediaPagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The extra is parsed and the "#" title set only on a fresh start; a recreated activity
        // keeps its restored fragment instead of adding another.
        if (savedInstanceState == null) {
            Tag tag = new Gson().fromJson(getIntent().getStringExtra("TAG"), Tag.class);
            TagFragment f = TagFragment.newInstance(tag);
            getSupportActionBar().setTitle("#" + tag.name);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
