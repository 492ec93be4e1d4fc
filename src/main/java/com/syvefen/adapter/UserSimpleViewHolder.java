/*
 * Caches a user suggestion row's name, full-name and avatar views for SearchAdapter.
 */
package com.syvefen.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class UserSimpleViewHolder {

    TextView nameView;
    TextView fullNameView;
    ImageView avatarView;

}
