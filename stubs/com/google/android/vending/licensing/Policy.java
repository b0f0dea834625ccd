// Stand-in for Google Play's licence checker (LVL): the reason codes a check answers with.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x100;
    int NOT_LICENSED = 0x231;
    int RETRY = 0x123;
}
