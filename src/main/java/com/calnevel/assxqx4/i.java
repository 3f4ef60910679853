package com.calnevel.assxqx4;

import android.util.Log;

/**
 * The ad part's log lines: a for information, c for errors.
 */
final class i {
   private static final String TAG = "assxqx4";

   static void a(String line) {
      Log.i(TAG, line);
   }

   static void c(String line) {
      Log.e(TAG, line);
   }
}
