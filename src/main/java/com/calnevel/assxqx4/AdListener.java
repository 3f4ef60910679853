package com.calnevel.assxqx4;

/**
 * What an ad view tells the app, one callback for each event that AdViewBase has a code for.
 */
public interface AdListener {
   /** EVENT_BANNER_IMPRESSION: an ad is shown. */
   void onAdShown(AdView view);

   /** EVENT_BANNER_CLICK: the banner was tapped and its link opened. */
   void onAdClicked(AdView view);

   /** EVENT_BANNER_ERROR: no ad could be loaded. */
   void onAdFailed(AdView view, String error);
}
