/*
 * Stand-in for the ad service's AdRequest (no registry here serves that library): an empty
 * request, built as the game builds it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
