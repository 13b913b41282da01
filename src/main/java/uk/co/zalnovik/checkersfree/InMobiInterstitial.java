/*
 * Adds no members, so all interstitial behaviour comes from InMobiInterstitialBase.
 */
package uk.co.zalnovik.checkersfree;

import uk.co.zalnovik.aifbase.InMobiInterstitialBase;

public class InMobiInterstitial extends InMobiInterstitialBase {
  
}
