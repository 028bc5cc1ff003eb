/*
 * Contract for setting a range, configuring it with two booleans, and toggling integer flags.
 */
package com.drarelio.location;

public interface LocationOptions {
    void setRange(int startRange, int endRange);
    void configure(int startRange, int endRange, boolean isBaseRep, boolean isAddress);

    void setFlag(int flag, boolean yes);
}
