/*
 * Maps the numeric kind codes 2 and 5 to enum constants; getFromType scans values() in order and
 * throws IllegalArgumentException for any other code, for example 3.
 */
package com.talvetra.molive.impb.bean;

public enum BeanType {
    UP_SAUTH(2),
    UP_BILI(5);

    private final int type;

    private BeanType(int type) {
        this.type = type;
    }

    public static BeanType getFromType(int type) {
        for (BeanType upType : BeanType.values()) {
            if (upType.getType() == type) {
                return upType;
            }
        }
        throw new IllegalArgumentException(String.format("No UpType found with type:%s", type));
    }

    public int getType() {
        return type;
    }
}
