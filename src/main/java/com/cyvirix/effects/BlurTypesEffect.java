/*
 * Builds a "BlurTypes" ToneFilter whose parameters depend on the blurType name, with an optional
 * mask directory resolved against the resources path. Only the three parameters of the chosen kind
 * are read, so fields for the other kinds may stay null.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.DoubleParameter;
import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.FloatParameter;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.ToneFilter;
import com.cyvirix.utils.StorageUtils;

@SuppressWarnings("unused")
public class BlurTypesEffect extends FilterSettings implements FilterFactory {

    private IntParameter sourceImage;
    private String blurType;
    private DoubleParameter linearStart;
    private FloatParameter linearEnd;
    private DoubleParameter radialRadius;
    private IntParameter radialCenter;
    private String maskDir;
    private DoubleParameter zoomCenter;

    @Override
    public FilterItem create(Context context, int width, int height) {

        String resources = StorageUtils.getResourcesPath(context);

        // maskDir is joined to the resources path by plain concatenation with no separator added.
        // A null maskDir passes null to the filter instead of a path.
        String maskDir0 = null;
        if (maskDir != null) {
            maskDir0 = resources + maskDir;
        }

        ToneFilter blurTypes = null;

        // Names compare case-insensitively, so "LinearBlur" also matches, and a null blurType
        // throws NullPointerException here. Argument order differs per kind: the linear form
        // passes end before start.
        if (blurType.equalsIgnoreCase("linearBlur"))
            blurTypes = new ToneFilter("BlurTypes", blurType, maskDir0, sourceImage.toParam(), linearEnd.toParam(), linearStart.toParam());
        if (blurType.equalsIgnoreCase("radialBlur"))
            blurTypes = new ToneFilter("BlurTypes", blurType, maskDir0, sourceImage.toParam(), radialCenter.toParam(), radialRadius.toParam());
        if (blurType.equalsIgnoreCase("zoomBlur"))
            blurTypes = new ToneFilter("BlurTypes", blurType, maskDir0, sourceImage.toParam(), zoomCenter.toParam(), radialCenter.toParam());


        configure(blurTypes, context);
        return blurTypes;
    }
}
