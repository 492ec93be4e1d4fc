/*
 * Caches a tag suggestion row's name and count views between SearchAdapter getView calls.
 */
package com.syvefen.adapter;

import android.widget.TextView;

class TagSimpleViewHolder {

    TextView nameView;
    TextView mediaCountView;

}
