// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request, built empty.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}
