// Stand-in for the AdMob adapter class of the Google Mobile Ads SDK (not served here): the key
// under which an AdRequest keeps its network extras ("npa" = "1" asks for non-personalised ads).
package com.google.ads.mediation.admob

class AdMobAdapter
