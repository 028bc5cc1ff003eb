/*
 * Holds four mutable ints that FlopsIopsThread uses as integer operands.
 */
package com.core.glcore.util;

public class IntQuad {
    public int first;
    public int second;
    public int third;
    public int fourth;

    /**
     * Arguments map in order: ia to first, ib to second, ic to third, id to fourth.
     */
    public IntQuad(int ia, int ib, int ic, int id){
        this.first = ia;
        this.second = ib;
        this.third = ic;
        this.fourth = id;
    }

    /**
     * The getters return float, widening the int; values beyond 16777216 in magnitude may not be
     * exact.
     */
    public float getFirst() {
        return first;
    }

    public void setFirst(int ia) {
        this.first = ia;
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(int ib) {
        this.second = ib;
    }

    public float getThird() {
        return third;
    }

    public void setThird(int ic) {
        this.third = ic;
    }

    public float getFourth() {
        return fourth;
    }

    public void setFourth(int id) {
        this.fourth = id;
    }
}
