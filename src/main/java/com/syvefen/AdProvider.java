/*
 * Lists the ad providers AdConfig can choose from; ADMOB is the only one.
 */
package com.syvefen;

public enum AdProvider {
    ADMOB
}
