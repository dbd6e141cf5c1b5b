// Stand-in for Google's mobile ads SDK (not served): only the members this app calls. Ads load and show at once.
package com.google.android.gms.ads;

public class AdError {
}
