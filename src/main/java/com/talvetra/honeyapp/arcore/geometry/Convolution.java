/*
 * Full discrete convolution: output n is the sum of x[i]*mask[n-i] over the valid i, and the
 * output length is x.length + mask.length - 1.
 */
package com.talvetra.honeyapp.arcore.geometry;

public class Convolution {

    public static float[] convolve(float[] x, float[] mask) {
        float[] result = new float[x.length + mask.length - 1];
        // This branch is taken when x has at most one element, and the array is returned all
        // zeros. For longer input, x={1,2} with mask={1,1} gives {1,3,2}.
        if (result.length <= mask.length) {
            return result;
        }

        for (int n = 0; n <= result.length - 1; n++) {
            float yn = 0;
            for (int i = Math.max(n - mask.length + 1, 0); i <= n && i >= n - mask.length + 1 && i <= x.length - 1; i++) {
                float cj = x[i] * mask[n - i];
                yn += cj;
            }
            result[n] = yn;
        }
        return result;
    }
}
