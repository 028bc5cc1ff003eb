package com.optimizely.core;

import android.support.annotation.NonNull;

/**
 * Bucketer class that maps a user and an experiment onto a bucket value by hashing
 * the bucketing identifier together with the experiment id.
 */
class Bucketer {
    public static final int IN_BUCKET = 1;
    public static final int OUT_OF_BUCKET = 0;
    private static final int MAX_BUCKET = 10000;
    /**
     * 2^32 = 4294967296, the count of distinct 32-bit hash values.
     */
    private static final long HASH_RANGE = ((long)Integer.MAX_VALUE - (long)Integer.MIN_VALUE) + 1;

    public static int bucketUser(String experimentId, int hashSeed, String bucketIdentifier) {
        // The bucketing identifier is concatenated with the experiment id before hashing.
        String stringId = String.format("%1$s%2$s", bucketIdentifier, experimentId);
        // The identifier comes before the experiment id. Swapping them would move every user to a
        // new bucket.
        return scaleHash(stringId, hashSeed, MAX_BUCKET);
    }

    // Scales an unsigned 32-bit hash onto the range [0, maxValue)
    private static int scaleHash(@NonNull String stringId, int hashSeed, int maxValue) {
        // The mask reads the signed hash as unsigned; for example, -1 becomes 4294967295.
        long hashId = hashString(stringId, hashSeed) & 0xFFFFFFFFL;
        double ratio = ((double)hashId * 1.0 / (double)HASH_RANGE);
        // Hash 2147483648 gives ratio 0.5, which is bucket 5000. The largest hash, 4294967295,
        // gives 9999, so the result never reaches maxValue.
        return (int)Math.floor(maxValue * ratio);
    }

    private static int hashString(@NonNull String input, int seed) {
        return StringHasher.hash(input, 0, input.length(), seed);
    }
}
