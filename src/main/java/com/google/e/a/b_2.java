package com.google.e.a;

/**
 * Constants PRIVATE and ICANN hold four distinct codes, so a code lookup can match only one
 * constant.
 */
@com.google.common.annotations.GwtCompatible
enum b_2 {
    PRIVATE(':', ','), ICANN('!', '?');
    private final char c;
    private final char d;

    private b_2(char innerNodeCode, char leafNodeCode) {
        this.c = innerNodeCode;
        this.d = leafNodeCode;
    }

    // leaf node code
    char a() {
        return d;
    }

    // inner node code
    char b() {
        return c;
    }

    /**
     * Matches either the inner or the leaf code; any other character throws
     * IllegalArgumentException.
     */
    static b_2 a(char code) {
        for (b_2 value : values()) {
            if (value.b() == code || value.a() == code) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum corresponding to given code: " + code);
    }

    static b_2 a(boolean isPrivate) {
        return isPrivate ? PRIVATE : ICANN;
    }
}
