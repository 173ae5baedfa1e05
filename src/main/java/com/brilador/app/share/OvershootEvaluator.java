/*
 * Animator evaluator that moves a Float from its start value to its end value along an
 * ease-out-back curve, which passes the end value and then settles back onto it. evaluate unboxes
 * both ends, so the animated values must be Floats.
 */
package com.brilador.app.share;

import android.animation.TypeEvaluator;

public class OvershootEvaluator implements TypeEvaluator {
    private final float overshoot = 1.70158f;
    float duration = 0.0f;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Float) startValue, (Float) endValue);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public Float interpolate(float animationFraction, Float startValue, Float endValue) {
        // duration cancels out, since time/duration equals animationFraction. It must be nonzero,
        // though, or the result is NaN.
        float value = easeOutBack(animationFraction * duration, startValue, endValue - startValue, duration);
        return value;
    }

    public Float easeOutBack(float time, float begin, float change, float duration) {
        // Sets t = time/duration − 1, which runs from −1 to 0, and returns
        // change·(t²((s+1)t+s)+1)+begin. At fraction 0 this gives begin, and at fraction 1 it
        // gives begin+change. At fraction 0.5, t = −0.5 and the bracket is about 1.0877, so an
        // animation from 0 to 100 reads about 108.8 at its midpoint.
        return change * ((time = time / duration - 1) * time * ((overshoot + 1) * time + overshoot) + 1) + begin;
    }
}
