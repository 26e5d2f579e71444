/*
 * The one-argument constructor lays items out vertically, so horizontal lists need setOrientation
 * from the caller.
 */
package com.solrorel.live.yese.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the short horizontal badge lists in user cards.
 */
public class MyLayoutManager extends LinearLayoutManager {

    public MyLayoutManager(Context context) {
        super(context);
    }
}
