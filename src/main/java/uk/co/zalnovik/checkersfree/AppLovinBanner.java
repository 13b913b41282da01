/*
 * Adds no members, so all banner behaviour comes from AppLovinBannerBase.
 */
package uk.co.zalnovik.checkersfree;

import uk.co.zalnovik.aifbase.AppLovinBannerBase;

public class AppLovinBanner extends AppLovinBannerBase {
  
}
