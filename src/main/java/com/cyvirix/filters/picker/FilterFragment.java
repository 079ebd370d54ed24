/*
 * Shows the filter strip. onCreateView inflates the layout, then onViewCreated takes the attached
 * activity as context and builds a horizontal RecyclerView whose FilterAdapter lists
 * FilterNames.names. The static filterApplied flag is shared by all instances and set by the
 * adapter on a row tap.
 */
package com.cyvirix.filters.picker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.autoblurcamera.R;
import com.seu.magicfilter.a.b;

@SuppressWarnings("deprecation")
public class FilterFragment extends BaseFilterFragment {
    Context hostContext;

    /**
     * The framework re-creates the fragment through this one after the activity is recreated;
     * onViewCreated takes the context from the activity it is attached to.
     */
    public FilterFragment() {
        this(null, null);
    }

    public FilterFragment(Context context, b filterManager) {
        super(context, filterManager);

        hostContext = context;
    }

    /**
     * Static, so once any row is tapped it stays true for every fragment instance in the process;
     * nothing here resets it.
     */
    public static boolean filterApplied = false;

    private void setupRecycler(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false));

        FilterAdapter adapter = new FilterAdapter(hostContext);
        recyclerView.setAdapter(adapter);

        // Only a null list is skipped; an empty list gives an empty strip.
        if (FilterNames.names != null)
            adapter.setFilterNames(FilterNames.names);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the constructor's context, which is null after the framework re-creates the
        // fragment, so the adapter and layout manager get the attached activity.
        hostContext = getActivity();
        // getView returns the view just inflated by onCreateView, the same one passed in as view.
        setupRecycler(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_image_edit_filter, container, false);
    }
}
