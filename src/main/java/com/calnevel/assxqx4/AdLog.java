package com.calnevel.assxqx4;

import android.util.Log;

/**
 * The ad part's log lines: info for information, error for errors.
 */
final class AdLog {
   private static final String TAG = "assxqx4";

   static void info(String line) {
      Log.i(TAG, line);
   }

   static void error(String line) {
      Log.e(TAG, line);
   }
}
