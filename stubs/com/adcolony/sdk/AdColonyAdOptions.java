/*
 * Stand-in for the AdColony SDK's ad options. The stand-in shows no dialog, so the flags change
 * nothing.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    public AdColonyAdOptions enableConfirmationDialog(boolean enabled) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enabled) {
        return this;
    }
}
