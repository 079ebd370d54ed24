/*
 * Abstract fragment base that keeps a context and a filter manager of type b for subclasses.
 * FilterFragment passes both through, or null for both from its no-argument constructor.
 */
package com.cyvirix.filters.picker;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;

import com.seu.magicfilter.a.b;

@SuppressLint("NewApi")
public abstract  class BaseFilterFragment extends Fragment {

    protected b filterManager;
    protected Context context;

    public BaseFilterFragment(Context context, b filterManager) {
        this.filterManager = filterManager;
        this.context = context;

    }
}
