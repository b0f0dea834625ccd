// Stand-in for Google Play's licence checker (LVL): what keeps the policy's stored answers.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
