/*
 * Describes a tone step built from a curve path, a lookup-table path and a primary integer range,
 * plus one of three pairs of extra ranges chosen by constructor. Each constructor fills only its
 * pair and leaves the other range fields null, so callers must know which getters apply. All three
 * set apply level 5 and save level 3, the highest among these model classes, so a FilterGroup
 * holding one reports 5 and 3.
 */
package com.cyvirix.filters.model;

public class ToneFilter extends FilterItem {

    DoubleRange secondCurveRange;

    public String getCurvePath() {
        return curvePath;
    }

    String curvePath;

    public String getLutPath() {
        return lutPath;
    }

    String lutPath;

    public IntRange getPrimaryRange() {
        return primaryRange;
    }

    IntRange primaryRange;

    public DoubleRange getCurveRange() {
        return curveRange;
    }

    DoubleRange curveRange;

    public IntRange getIntRange() {
        return intRange;
    }

    IntRange intRange;

    public DoubleRange getSecondCurveRange() {
        return secondCurveRange;
    }


    public FloatRange getFloatRange() {
        return floatRange;
    }

    FloatRange floatRange;

    public DoubleRange getDoubleRange() {
        return doubleRange;
    }

    DoubleRange doubleRange;

    /**
     * Fills curveRange and intRange; floatRange, doubleRange and secondCurveRange stay null.
     */
    public ToneFilter(String path, String curvePath ,String lutPath,IntRange primary, DoubleRange curve, IntRange intRange) {
        super(path);
        this.curvePath = curvePath;
        this.lutPath = lutPath;

        this.primaryRange = primary;
        this.curveRange = curve;
        this.intRange = intRange;

        // The result is discarded; the call's one effect is a NullPointerException when primary is
        // null, so no tone filter is built without a primary range.
        primary.getValue();

        this.applyLevel =5;
        this.saveLevel = 3;
    }

    /**
     * Fills floatRange and doubleRange; the DoubleRange goes to doubleRange, not curveRange, so
     * getCurveRange returns null here.
     */
    public ToneFilter(String path, String curvePath ,String lutPath,IntRange primary, FloatRange floatRange, DoubleRange curve) {
        super(path);
        this.curvePath = curvePath;
        this.lutPath = lutPath;

        this.primaryRange = primary;
        this.floatRange = floatRange;
        this.doubleRange = curve;

        primary.getValue();

        this.applyLevel =5;
        this.saveLevel = 3;
    }


    /**
     * Fills intRange and secondCurveRange; the IntRange named curve is what getIntRange returns.
     */
    public ToneFilter(String path, String curvePath ,String lutPath,IntRange primary, IntRange curve, DoubleRange curve2) {
        super(path);
        this.curvePath = curvePath;
        this.lutPath = lutPath;

        this.primaryRange = primary;
        this.intRange = curve;
        this.secondCurveRange = curve2;

        primary.getValue();

        this.applyLevel =5;
        this.saveLevel = 3;
    }


}
