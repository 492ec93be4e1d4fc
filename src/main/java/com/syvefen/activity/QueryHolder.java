package com.syvefen.activity;

/**
 * Carries one query string. text holds whatever was passed, including null.
 */
public class QueryHolder {
    public String text;

    public QueryHolder(String query) {
        this.text = query;
    }
}
