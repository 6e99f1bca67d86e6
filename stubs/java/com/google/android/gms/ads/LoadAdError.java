// Stand-in for Google Mobile Ads (not served): the error handed to a failed load. The stand-in's
// loads never fail, so it is only the type the callbacks name.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
