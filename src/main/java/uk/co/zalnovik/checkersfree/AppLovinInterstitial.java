/*
 * Adds no members, so all interstitial behaviour comes from AppLovinInterstitialBase.
 */
package uk.co.zalnovik.checkersfree;

import uk.co.zalnovik.aifbase.AppLovinInterstitialBase;

public class AppLovinInterstitial extends AppLovinInterstitialBase {
  
}
