/*
 * Gathers the configured effects into one filter group. collectFilters puts every non-null effect
 * field and every element of the effect lists into a SparseArray keyed by each effect's level.
 * create walks that array, asks each effect to build its own FilterItem, and wraps the results in
 * a FilterGroup named Fx whose key is the overlay path from FilterSettings. Levels set both order
 * and identity: two effects at the same level share one slot, and the one put later in
 * collectFilters replaces the earlier.
 */
package com.cyvirix.e.config;

import android.content.Context;
import android.util.SparseArray;

import com.cyvirix.effects.AwbEffect;
import com.cyvirix.effects.BinEffect;
import com.cyvirix.effects.BlurTypesEffect;
import com.cyvirix.effects.ChannelBlendEffect;
import com.cyvirix.effects.ChannelMixerEffect;
import com.cyvirix.effects.ClaheEffect;
import com.cyvirix.effects.ClaheSimpleEffect;
import com.cyvirix.effects.ColorOverlayEffect;
import com.cyvirix.effects.GaussianBlurEffect;
import com.cyvirix.effects.GlowEffect;
import com.cyvirix.effects.GrayEffect;
import com.cyvirix.effects.HighPassEffect;
import com.cyvirix.effects.HueSaturationEffect;
import com.cyvirix.effects.LutEffect;
import com.cyvirix.effects.MagicEffect;
import com.cyvirix.effects.MapEffect;
import com.cyvirix.effects.PercentageLevelEffect;
import com.cyvirix.effects.SharpnessEffect;
import com.cyvirix.effects.VibranceEffect;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.filters.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to aggregate all filters settings up to the top-level
 */
public class FilterBuilder extends FilterSettings implements FilterFactory {
    /**
     * Single-effect fields; collectFilters skips a null field, so only the effects that were set
     * take part.
     */
    private HueSaturationEffect hueSaturationEffect;
    private GaussianBlurEffect gaussianBlurEffect;
    private AwbEffect awbEffect;
    private SharpnessEffect sharpnessEffect;
    private ClaheEffect claheEffect;
    private HighPassEffect highPassEffect;
    private GlowEffect glowEffect;
    private ClaheSimpleEffect claheSimpleEffect;
    private VibranceEffect vibranceEffect;
    private ColorOverlayEffect colorOverlayEffect;
    private LutEffect lutEffect;
    private GrayEffect grayEffect;
    private PercentageLevelEffect percentageLevelEffect;
    private BlurTypesEffect blurTypesEffect;
    private MagicEffect magicEffect;
    /**
     * Lists of effects of one kind; each element enters collectFilters under its own level, so a
     * list can place several effects of the same kind at different points in the chain.
     */
    private List<BinEffect> binEffects;
    private List<ChannelBlendEffect> channelBlendEffects;
    private List<GaussianBlurEffect> gaussianBlurEffects;
    private MapEffect mapEffect;
    private List<MapEffect> mapEffects;
    private ChannelMixerEffect channelMixerEffect;

    /**
     * Builds the whole chain from the current fields; with no effects set, the group still comes
     * back, holding an empty list.
     */
    @Override
    public FilterItem create(Context context, int width, int height) {
        // Takes the effects in ascending level order, so levels need not start at 1 or run without
        // a gap. For example, levels 0, 2 and 5 give three items in that order.
        SparseArray<FilterFactory> values = collectFilters();
        int length = values.size();
        FilterGroup result = new FilterGroup("Fx");
        List<FilterItem> filters = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Each effect gets the caller's context, width and height unchanged and builds its own
            // item.
            filters.add(values.valueAt(i).create(context, width, height));
        }
        result.setFilters(filters);
        // The group key is the overlay path as stored, which may be null.
        result.setKey(getOverlayPath());
        return result;
    }

    /**
     * Returns a new array on every call, keyed by level. Because put replaces any entry already at
     * that key, the order of the blocks below sets precedence and a later block wins. For example,
     * a BinEffect and awbEffect both at level 3 leave only awbEffect, and within one list the last
     * element at a level wins.
     */
    public SparseArray<FilterFactory> collectFilters() {
        SparseArray<FilterFactory> values = new SparseArray<>();
        // A null list is skipped and an empty one adds nothing; a null element inside a list would
        // throw a NullPointerException at getLevel.
        if (binEffects != null && binEffects.size() >= 0) {
            for (BinEffect item : binEffects) {
                values.put(item.getLevel(), item);
            }
        }
        if (channelBlendEffects != null && channelBlendEffects.size() >= 0) {
            for (ChannelBlendEffect item : channelBlendEffects) {
                values.put(item.getLevel(), item);
            }
        }
        if (mapEffects != null && mapEffects.size() >= 0) {
            for (MapEffect item : mapEffects) {
                values.put(item.getLevel(), item);
            }
        }

        if (gaussianBlurEffects != null && gaussianBlurEffects.size() >= 0) {
            for (GaussianBlurEffect item : gaussianBlurEffects) {
                values.put(item.getLevel(), item);
            }
        }
        // Single effects are put after all the lists, so at a shared level they replace list
        // entries.
        if (awbEffect != null) {
            values.put(awbEffect.getLevel(), awbEffect);
        }
        if (claheSimpleEffect != null) {
            values.put(claheSimpleEffect.getLevel(), claheSimpleEffect);
        }
        if (gaussianBlurEffect != null) {
            values.put(gaussianBlurEffect.getLevel(), gaussianBlurEffect);
        }
        if (hueSaturationEffect != null) {
            values.put(hueSaturationEffect.getLevel(), hueSaturationEffect);
        }
        if (magicEffect != null) {
            values.put(magicEffect.getLevel(), magicEffect);
        }
        if (sharpnessEffect != null) {
            values.put(sharpnessEffect.getLevel(), sharpnessEffect);
        }
        if (channelMixerEffect != null) {
            values.put(channelMixerEffect.getLevel(), channelMixerEffect);
        }
        if (highPassEffect != null) {
            values.put(highPassEffect.getLevel(), highPassEffect);
        }
        // mapEffect comes after the mapEffects list, so at the same level it replaces that list's
        // entry.
        if (mapEffect != null) {
            values.put(mapEffect.getLevel(), mapEffect);
        }
        if (colorOverlayEffect != null) {
            values.put(colorOverlayEffect.getLevel(), colorOverlayEffect);
        }
        if (percentageLevelEffect != null) {
            values.put(percentageLevelEffect.getLevel(), percentageLevelEffect);
        }
        if (lutEffect != null) {
            values.put(lutEffect.getLevel(), lutEffect);
        }
        if (grayEffect != null) {
            values.put(grayEffect.getLevel(), grayEffect);
        }
        if (vibranceEffect != null) {
            values.put(vibranceEffect.getLevel(), vibranceEffect);
        }
        if (glowEffect != null) {
            values.put(glowEffect.getLevel(), glowEffect);
        }
        if (claheEffect != null) {
            values.put(claheEffect.getLevel(), claheEffect);
        }
        if (blurTypesEffect != null) {
            values.put(blurTypesEffect.getLevel(), blurTypesEffect);
        }
        return values;
    }
}
