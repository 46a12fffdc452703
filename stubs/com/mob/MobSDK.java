// Stand-in for ShareSDK's MobSDK: the privacy-policy answer has nowhere to go here.
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted) {
    }
}
