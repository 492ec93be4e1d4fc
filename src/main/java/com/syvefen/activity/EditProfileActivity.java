/*
 * Hosts EditProfileFragment under a toolbar that has an up arrow and the edit-profile title.
 */
package com.syvefen.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.syvefen.fragment.EditProfileFragment;
import com.syvefen.free.R;

public class EditProfileActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.edit_profile));
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Guarded because add() stacks fragments; a recreated activity already has the restored
        // fragment and would otherwise get a second one.
        if (savedInstanceState == null) {
            EditProfileFragment fragment = EditProfileFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

        }
    }
}
