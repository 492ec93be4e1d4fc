/*
 * Shows the about screen: a toolbar with an up arrow and a title made of the about string plus the
 * app name, and an AboutDialogFragment placed in the fragment container.
 */
package com.syvefen.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syvefen.fragment.AboutDialogFragment;
import com.syvefen.free.R;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.about) + " " + getString(R.string.app_name));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw away that restored state.
        if (savedInstanceState == null) {
            AboutDialogFragment fragment = new AboutDialogFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, the up arrow included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
