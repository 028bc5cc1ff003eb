/*
 * Maps animation progress through an easing curve chosen by name via reflection. The constructor
 * looks up a method of this class, by the given name, that takes one Float parameter.
 * getInterpolation boxes each progress value, invokes that method and returns the result as a
 * float. Most public string constants match a curve method name and can be passed to the
 * constructor. Curves take progress in 0..1, and most return 0 at 0 and 1 at 1, while the back and
 * elastic curves leave that range in between.
 */
package com.talvetra.molive.gui.common.view.sticker;

import android.view.animation.Interpolator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZKInterpolator implements Interpolator {

    /**
     * Resolved once in the constructor. If no matching method exists it stays null, and
     * getInterpolation then throws a NullPointerException, which is not among the exceptions it
     * catches.
     */
    private Method method;
    private static final String className = "com.eico.weico.animation.WeicoInterpolator";
    public static final String LinearInterpolation = "LinearInterpolation";
    public static final String QuadraticEaseIn = "QuadraticEaseIn";
    public static final String QuadraticEaseOut = "QuadraticEaseOut";
    public static final String QuadraticEaseInOut = "QuadraticEaseInOut";
    public static final String CubicEaseIn = "CubicEaseIn";
    public static final String CubicEaseOut = "CubicEaseOut";
    public static final String CubicEaseInOut = "CubicEaseInOut";
    public static final String QuarticEaseIn = "QuarticEaseIn";
    public static final String QuarticEaseOut = "QuarticEaseOut";
    public static final String QuarticEaseInOut = "QuarticEaseInOut";
    public static final String QuinticEaseIn = "QuinticEaseIn";
    public static final String QuinticEaseOut = "QuinticEaseOut";
    public static final String QuinticEaseInOut = "QuinticEaseInOut";
    public static final String SineEaseIn = "SineEaseIn";
    public static final String SineEaseOut = "SineEaseOut";
    public static final String SineEaseInOut = "SineEaseInOut";
    public static final String CircularEaseIn = "CircularEaseIn";
    public static final String CircularEaseOut = "CircularEaseOut";
    public static final String CircularEaseInOut = "CircularEaseInOut";
    public static final String ExponentialEaseIn = "ExponentialEaseIn";
    public static final String ExponentialEaseOut = "ExponentialEaseOut";
    public static final String ExponentialEaseInOut = "ExponentialEaseInOut";
    public static final String ElasticEaseIn = "ElasticEaseIn";
    public static final String ElasticEaseOut = "ElasticEaseOut";
    public static final String ElasticEaseInOut = "ElasticEaseInOut";
    public static final String BackEaseIn = "BackEaseIn";
    public static final String BackEaseOut = "BackEaseOut";
    public static final String BackEaseInOut = "BackEaseInOut";
    public static final String BounceEaseIn = "BounceEaseIn";
    public static final String BounceEaseOut = "BounceEaseOut";
    public static final String BounceEaseInOut = "BounceEaseInOut";
    public static final String HalfLinearInterpolation = "HalfLinearInterpolation";
    public static final String stayHalfLinearInterpolation = "stayHalfLinearInterpolation";
    public static final String EaseInEaseOut = "EaseInEaseOut";
    public static final String HalfBounceEaseOut = "HalfBounceEaseOut";
    public static final String BackMiniScaleOutMax = "BackMiniScaleOutMax";
    public static final String BackMinScaleOut = "BackMinScaleOut";
    public static final String BackMiddleEaseOut = "BackMiddleEaseOut";
    public static final String BackMiniEaseOut = "BackMiniEaseOut";
    public static final String HalfBackEaseInOut = "HalfBackEaseInOut";
    public static final String HalfBackSwitch = "HalfBackSwitch";


    private static final float PI = 3.1415927f;

    public ZKInterpolator(String methodName){
        Class cls;
        try {
            cls = this.getClass();
            // Only methods declared with a boxed Float parameter match, so JellyValueAnimation is
            // never found; a missing name is printed and swallowed.
            method = cls.getDeclaredMethod(methodName, Float.class);
        }catch (NoSuchMethodException e) {
                e.printStackTrace();
        }
    }

    float LinearInterpolation(Float p) {
        return p;
    }

    float QuadraticEaseIn(Float p) {
        return p * p;
    }

    float QuadraticEaseOut(Float p) {
        // Equals 1 - (1 - p)^2; e.g. p = 0.5 gives 0.75.
        return -(p * (p - 2));
    }

    float QuadraticEaseInOut(Float p) {
        // Two parabolas meeting at 0.5; e.g. p = 0.75 gives -1.125 + 3 - 1 = 0.875.
        return (p < 0.5
                ? 2 * p * p
                : (-2 * p * p) + (4 * p) - 1);
    }

    float CubicEaseIn(Float p) {
        return p * p * p;
    }

    float CubicEaseOut(Float p) {
        float f = (p - 1);
        return f * f * f + 1;
    }

    float CubicEaseInOut(Float p) {
        // The second branch is 1 + 0.5(2p - 2)^3; e.g. p = 0.75 gives 1 - 0.0625 = 0.9375.
        return (p < 0.5
                ? 4 * p * p * p
                : 0.5f * ((2 * p) - 2) * ((2 * p) - 2) * ((2 * p) - 2) + 1);
    }

    float QuarticEaseIn(Float p) {
        return p * p * p * p;
    }

    float QuarticEaseOut(Float p) {
        float f = (p - 1);
        // f^3 times (1 - p) equals -(p - 1)^4, so this is 1 - (1 - p)^4; e.g. p = 0.5 gives
        // 0.9375.
        return f * f * f * (1 - p) + 1;
    }

    float QuarticEaseInOut(Float p) {
        return (p < 0.5
                ? 8 * p * p * p * p
                : -8 * (p - 1) * (p - 1) * (p - 1) * (p - 1) + 1);
    }

    float QuinticEaseIn(Float p) {
        return p * p * p * p * p;
    }

    float QuinticEaseOut(Float p) {
        float f = (p - 1);
        return f * f * f * f * f + 1;
    }

    float QuinticEaseInOut(Float p) {
        return (float) (p < 0.5
                ? 16 * p * p * p * p * p
                : 0.5 * ((2 * p) - 2) * ((2 * p) - 2) * ((2 * p) - 2) * ((2 * p) - 2) * ((2 * p) - 2) + 1);
    }

    float SineEaseIn(Float p) {
        // Gives 0 at p = 0 and rises to 1 at p = 1.
        return (float) (Math.sin((p - 1) * PI / 2) + 1);
    }

    /**
     * With PI / 2 this curve rises from 0 at p = 0 to 1 at p = 1.
     */
    float SineEaseOut(Float p) {
        return (float) (Math.sin(p * PI / 2));
    }

    float SineEaseInOut(Float p) {
        return (float) (0.5f * (1 - Math.cos(p * PI)));
    }

    float CircularEaseIn(Float p) {
        return (float) (1 - Math.sqrt(1 - (p * p)));
    }

    float CircularEaseOut(Float p) {
        // (2 - p)p equals 1 - (p - 1)^2, which traces a quarter circle; e.g. p = 0.5 gives about
        // 0.866.
        return (float) (Math.sqrt((2 - p) * p));
    }

    float CircularEaseInOut(Float p) {
        return (float) (p < 0.5
                ? 0.5 * (1 - Math.sqrt(1 - 4 * (p * p)))
                : 0.5 * (Math.sqrt(-((2 * p) - 3) * ((2 * p) - 1)) + 1));
    }

    float ExponentialEaseIn(Float p) {
        // p = 0 is special-cased because the formula would give 2^-10, about 0.001, rather than 0.
        return (float) (p == 0.0 ? p : Math.pow(2, 10 * (p - 1)));
    }

    double ExponentialEaseOut(Float p) {
        // Returns a double; p = 1 gives exactly 1 instead of 1 - 2^-10.
        return (p == 1.0 ? p : 1 - Math.pow(2, -10 * p));
    }

    float ExponentialEaseInOut(Float p) {
        // The endpoints are returned unchanged so that 0 and 1 stay exact; e.g. p = 0.25 gives 0.5
        // * 2^-5 ≈ 0.0156.
        if (p == 0.0 || p == 1.0) return p;

        return (float) (p < 0.5
                ? 0.5 * Math.pow(2, (20 * p) - 10)
                : -0.5 * Math.pow(2, (-20 * p) + 10) + 1);
    }

    float ElasticEaseIn(Float p) {
        // A sine under an exponential envelope; at p = 1 both factors are 1, so the result is 1.
        return (float) (Math.sin(13 * PI / 2 * p) * Math.pow(2, 10 * (p - 1)));
    }

    float ElasticEaseOut(Float p) {
        // At p = 0 the sine term is -1 and the envelope is 1, giving 0; the curve then oscillates
        // toward 1.
        return (float) (Math.sin(-13 * PI / 2 * (p + 1)) * Math.pow(2, -10 * p) + 1);
    }

    float ElasticEaseInOut(Float p) {
        return (float) (p < 0.5
                ? 0.5 * Math.sin(13 * PI / 2 * (2 * p)) * Math.pow(2, 10 * ((2 * p) - 1))
                : 0.5 * (Math.sin(-13 * PI / 2 * ((2 * p - 1) + 1)) * Math.pow(2, -10 * (2 * p - 1)) + 2));
    }

    float BackEaseIn(Float p) {
        // Dips below 0 before rising; e.g. p = 0.5 gives 0.125 - 0.5 = -0.375.
        return (float) (p * p * p - p * Math.sin(p * PI));
    }

    float BackEaseOut(Float p) {
        float f = (1 - p);
        return (float) (1 - (f * f * f - f * Math.sin(f * PI)));
    }

    float HalfBackEaseInOut(Float p){
        // Linear for the first half, then the BackEaseOut shape squeezed into 0.5..1; at p = 0.5,
        // f = 1 gives 0.5, so the halves join.
        float f = 1 - (2 * p - 1);
        return (float) (p < 0.5
                ? p
                : 0.5 * (1 - (f * f * f - f * Math.sin(PI * f))) + 0.5);
    }

    float BackEaseInOut(Float p) {
        float f = 2 * p;
        float g = 1 - (2 * p - 1);
        return (float) (p < 0.5
                ? 0.5 * (f * f * f - f * Math.sin(PI * f))
                : 0.5 * (1 - (g * g * g - g * Math.sin(PI * g))) + 0.5);
    }

    float BounceEaseIn(Float p) {
        return 1 - BounceEaseOut(1 - p);
    }

    float BounceEaseOut(Float p) {
        // Four parabolic arcs split at 4/11, 8/11 and 9/10. The first arc is (11p/4)^2, reaching 1
        // at p = 4/11, and at p = 1 the last gives 10.8 - 20.52 + 10.72 = 1.
        return (float) (p < 4 / 11.0
                ? (121 * p * p) / 16.0
                : p < 8 / 11.0
                ? (9.075f * p * p) - (9.9f * p) + 3.4f
                : p < 9 / 10.0
                ? (12.066482f * p * p) - (19.635458f * p) + 8.898061f
                : (10.8f * p * p) - (20.52f * p) + 10.72f);
    }

    float BounceEaseInOut(Float p) {
        return (p < 0.5f
                ? 0.5f * BounceEaseIn(p * 2)
                : 0.5f * BounceEaseOut(p * 2 - 1) + 0.5f);
    }

    /**
     * A damped swing with extremes of 1.5 at 0, -0.8 at 0.3, 0.6 at 0.5, -0.4 at 0.7 and 0.2 at
     * 0.9, reaching 0 at p = 1; any p above 1 returns 0.
     */
    float JellyValueAnimation(float p){
        if (p < 0.2){
            return -24.999998f * p * p + 1.5f;
        }
        if(p < 0.4f){
            return (80 * (p - 0.3f) * (p - 0.3f)) - 0.8f;
        }
        if(p < 0.6f){
            return (-60 * (p - 0.5f) * (p - 0.5f)) + 0.6f;
        }
        if(p < 0.8){
            return (40 * (p - 0.7f) * (p - 0.7f)) - 0.4f;
        }
        if(p <= 1.0){
            return (-20 * (p - 0.9f) * (p - 0.9f)) + 0.2f;
        }
        return 0f;
    }

    float BackMiniScaleOutMax(Float p){
        // Reaches 1 at p = 0.45 and stays clamped there; e.g. p = 0.3 gives about 0.667.
        return p * 2.2222223f > 1 ? 1 : p * 2.2222223f;
    }

    float BackMinScaleOut(Float p){
        // With a = 0.45, b = 0.5875 and c = 0.8625, the result is 1 before a, then a bump peaking
        // at 1.025 at p = b that is back to 1 at 0.725, then 1 because the last coefficient is 0.
        // Any p at or above 1 is returned as is.
        float a = 0.45f;
        float b = (a + (1-a)/4.0f);
        float c = a + (1-a) * 3/4.0f;

        if(p < a){
            p = 1f;
        } else {
            if (p < b + ((1 - a) /4.0f)){
                p = -(0.025f / ((a - b) * (a - b))) * ((p - b) * (p - b)) + 1.025f;
            }
            else if (p < 1.0) {
                p = -(0 / ((1 - c) * (1 - c))) * ((p - c) * (p - c)) + 1;
            }
        }
        return p;
    }

    float BackMiddleEaseOut(Float p){
        // (p - 1)^2((1 + s)(p - 1) + s) + 1 with s = 0.1175 gives 0 at p = 0 and 1 at p = 1,
        // rising slightly above 1 just before the end.
        return  ((p - 1.0f) * (p - 1.0f) * ((0.1175f + 1) * (p - 1.0f) + 0.1175f)) + 1;
    }

    float BackMiniEaseOut(Float p){
        // Same shape with s = 0.5175, so the rise above 1 is larger.
        return  ((p - 1.0f) * (p - 1.0f) * ((0.5175f + 1) * (p - 1.0f) + 0.5175f)) + 1;
    }


    float HalfBounceEaseOut(Float p){

        // b1 to b3 are 4/11, 8/11 and 10/11, and b1b2, b2b3 and b3b4 are the midpoints between
        // consecutive bounds.
        float b1 = 0.36363637f, b2 = 0.72727275f, b3 = 0.90909094f, b4 = 1.0f;
        float b3b4 = b3 + (b4 - b3)/2.0f;
        float b2b3 = b2 + (b3 - b2)/2.0f;
        float b1b2 = b1 + (b2 - b1)/2.0f;
        // Builds a curve falling from 1 to 0 over 0..b1, then arches of height 1/4, 1/16 and 1/64,
        // each touching 0 at its bounds and peaking at its midpoint; e.g. p = b1b2 ≈ 0.545 gives
        // 0.25.
        p = p < b1 ? -(1/(b1*b1)) * p * p + 1 : p < b2
                ? -(0.25f/((b1-b1b2)*(b1-b1b2))) * (p-b1b2) * (p-b1b2) + 0.25f
                : p < b3 ? -(0.0625f/((b2-b2b3)*(b2-b2b3))) * (p-b2b3) * (p-b2b3) + 0.0625f
                : -(0.015625f/((b3-b3b4)*(b3-b3b4))) * (p-b3b4) * (p-b3b4) + 0.015625f ;



        // Flipped so the result climbs to 1 and dips by the arch heights; e.g. p = b1b2 returns
        // 0.75.
        return 1-p;
    }

    float HalfLinearInterpolation(Float p){
        // Twice p up to 0.5, then held at 1.
        return p < 0.5f ? 2 * p :  1;
    }

    float stayHalfLinearInterpolation(Float p){
        // 0 until 0.292, then a parabola reaching 1 at p = 1; at p = 0.292 it gives about -0.0025.
        return p < 0.292f ? 0 : -2 * (p-1) * (p-1) + 1;
    }

    float EaseInEaseOut(Float p) {
        // Both branches give about 0.5 at p = 0.5, and p = 1 gives about 0.989 because sin(3.12)
        // is about 0.02.
        return p < 0.5f ? (float) (0.5 * Math.sin(p * 3.12f)) : (float) (-0.5 * Math.sin(p * 3.12f) + 1);
    }

    @Override
    public float getInterpolation(float x) {
        float f = 0f;
        // x is boxed to Float to match the looked-up parameter type; access or invocation failures
        // are printed and leave the result at 0.
        try {
            // ExponentialEaseOut returns a double, so read the result as any Number
            f = ((Number) method.invoke(this, x)).floatValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return f;
    }
}
