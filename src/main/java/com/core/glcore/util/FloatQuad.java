/*
 * Holds four mutable floats that FlopsThread uses as operands, reading the public fields directly
 * instead of calling the getters.
 */
package com.core.glcore.util;

public class FloatQuad {
    public float first;
    public float second;
    public float third;
    public float fourth;

    /**
     * Arguments map in order: fa to first, fb to second, fc to third, fd to fourth.
     */
    public FloatQuad(float fa, float fb, float fc, float fd){
        this.first = fa;
        this.second = fb;
        this.third = fc;
        this.fourth = fd;
    }

    public float getFirst() {
        return first;
    }

    public void setFirst(float fa) {
        this.first = fa;
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(float fb) {
        this.second = fb;
    }

    public float getThird() {
        return third;
    }

    public void setThird(float fc) {
        this.third = fc;
    }

    public float getFourth() {
        return fourth;
    }

    public void setFourth(float fd) {
        this.fourth = fd;
    }
}
