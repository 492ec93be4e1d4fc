/*
 * Data-free bus event; NavigationDrawerFragment resets its selection to Feed on receipt.
 */
package com.syvefen.fragment;

public class BackToFeedEvent {
}
