/*
 * Two suffix kinds, each tagged by one character for inner nodes and one for leaf nodes; fromCode
 * recovers the kind from either character, and fromIsPrivate picks it from a flag.
 */
package com.google.e.a;

@com.google.common.annotations.GwtCompatible
enum PublicSuffixType {
    PRIVATE(':', ','), ICANN('!', '?');
    private final char innerNodeCode;
    private final char leafNodeCode;

    private PublicSuffixType(char innerNodeCode, char leafNodeCode) {
        this.innerNodeCode = innerNodeCode;
        this.leafNodeCode = leafNodeCode;
    }

    char getLeafNodeCode() {
        return leafNodeCode;
    }

    char getInnerNodeCode() {
        return innerNodeCode;
    }

    /**
     * Checks both codes of each kind in declaration order; a character that matches neither, such
     * as 'x', throws IllegalArgumentException.
     */
    static PublicSuffixType fromCode(char code) {
        for (PublicSuffixType value : values()) {
            if (value.getInnerNodeCode() == code || value.getLeafNodeCode() == code) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum corresponding to given code: " + code);
    }

    static PublicSuffixType fromIsPrivate(boolean isPrivate) {
        return isPrivate ? PRIVATE : ICANN;
    }
}
