/*
 * Pairs each of three aspect ratios with its float value, a drawable id and an
 * android.util.Rational, all fixed at construction and read through getters.
 */
package com.obrilix.doka.camerabase.consts;

import android.util.Rational;

import com.obrilix.doka.camerabase.R;

public enum RatioType {
    RATIO_3_4(0.75f, R.drawable.ic_ratio_3_4, new Rational(3, 4)),
    RATIO_1_1(1.0f, R.drawable.ic_ratio_1_1, new Rational(1, 1)),
    /**
     * Each float equals its Rational's numerator over denominator, e.g. 9 / 16 = 0.5625 and 3 / 4
     * = 0.75.
     */
    RATIO_9_16(0.5625f, R.drawable.ic_ratio_9_16, new Rational(9, 16)),
    ;

    public final float getRatio() {
        return this.ratio;
    }

    public final Rational getRational() {
        return this.rational;
    }

    public final int getResId() {
        return this.resId;
    }

    private RatioType(final float ratio, final int resId, final Rational rational) {
        this.ratio = ratio;
        this.resId = resId;
        this.rational = rational;
    }

    private final float ratio;
    private final int resId;

    private final Rational rational;
}
