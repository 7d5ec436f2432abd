// Stand-in for the ads SDK (the served versions lack these calls or don't resolve); delivers blank ads.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
