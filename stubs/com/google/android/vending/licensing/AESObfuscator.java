// Stand-in for Google Play's licence checker (LVL): the obfuscator the app hands the policy.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
