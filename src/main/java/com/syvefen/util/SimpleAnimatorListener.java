package com.syvefen.util;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing, so subclasses override only what they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
