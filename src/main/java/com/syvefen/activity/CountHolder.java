/*
 * Wraps one int count, set in the constructor and exposed read-only.
 */
package com.syvefen.activity;

public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
