/*
 * Ad adapter that builds one AdLoadRequest from the ad unit id and shares it with an
 * AdSignalProvider and with every loader it creates. Each of d, f and g builds its loader on the
 * calling thread, then passes l_2.a a Runnable that starts the load. Interstitial and rewarded
 * loaders are put into b under the request's ad key only when onAdLoaded fires. Banner loads pass
 * no listener and are never put into b.
 */
package app.scar.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import r1.AdLoadListener;
import r1.AdRequestInfo;

import q1.AdUnitId;

import u1.AdLoadRequest;

import v1.BannerLoader;
import v1.InterstitialLoader;
import v1.RewardedLoader;

import w1.AdSignalProvider;

public class ScarAdapter extends k_2 implements f {
  private AdLoadRequest adConfig;

  public ScarAdapter(d_2 wrapper, String adUnitId) {
    super(wrapper);
    // A single request object is built per adapter, so the signal provider and all loaders see the
    // same ad unit id.
    adConfig = new AdLoadRequest(new AdUnitId(adUnitId));
    a = new AdSignalProvider(adConfig);
  }

  @Override
  public void d(Context context, final AdRequestInfo requestInfo, h_2 handler) {
    // The loader is created here, before the Runnable, so the same instance both loads and is
    // later stored under the ad key.
    final InterstitialLoader loader =
            new InterstitialLoader(context, adConfig, requestInfo, d, handler);

    l_2.a(
        new Runnable() {
          @Override
          public void run() {
            loader.loadAd(
                new AdLoadListener() {
                  @Override
                  public void onAdLoaded() {
                    // Storing happens only from the success callback, so a request whose load
                    // never reports success leaves no entry under its key.
                    ScarAdapter.this.b.put(requestInfo.getAdKey(), loader);
                  }
                });
          }
        });
  }

  @Override
  public void f(Context context, final AdRequestInfo requestInfo, i_2 handler) {
    final RewardedLoader loader =
            new RewardedLoader(context, adConfig, requestInfo, d, handler);

    l_2.a(
        new Runnable() {
          @Override
          public void run() {
            loader.loadAd(
                new AdLoadListener() {
                  @Override
                  public void onAdLoaded() {
                    ScarAdapter.this.b.put(requestInfo.getAdKey(), loader);
                  }
                });
          }
        });
  }

  @Override
  public void g(Context context, RelativeLayout container, AdRequestInfo requestInfo, int width, int height, com.unity3d.scar.adapter.common.g handler) {
    final BannerLoader loader = new BannerLoader(context, container, adConfig, requestInfo, width, height, d, handler);
    l_2.a(new Runnable() {
      @Override
      public void run() {
        // A null listener means a banner loader is never recorded in b, unlike interstitial and
        // rewarded loaders.
        loader.loadAd(null);
      }
    });
  }
}
