package com.syvefen.activity;

/**
 * Carries the premium feature named in the premium info dialog. text holds whatever was passed,
 * including null.
 */
public class QueryHolder {
    public String text;

    public QueryHolder(String text) {
        this.text = text;
    }
}
