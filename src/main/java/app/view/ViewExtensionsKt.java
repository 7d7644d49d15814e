/*
 * Static helpers for Android views: a layout listener that removes itself on request, lookup of
 * the hosting Activity and its Lifecycle, and in-place scaling of a Rect about its centre. Each
 * helper first checks its receiver with Intrinsics, which throws on null.
 */
package app.view;

import android.app.Activity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public abstract class ViewExtensionsKt {
   public static final void addLayoutListener(final View view, final Function1<? super View, Boolean> onLayout) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(onLayout, "onLayout");
      view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Intrinsics.checkNotNullParameter(v, "view");
            // The callback decides whether the listener should detach itself.
            if (onLayout.invoke(v)) {
               // Returning false keeps the listener for later layout passes; until it is removed,
               // the view holds onLayout alive.
               v.removeOnLayoutChangeListener(this);
            }

         }
      });
   }

   public static final Activity findActivity(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Context context;
      // Activity is itself a ContextWrapper, so the check inside the loop sees it; the walk
      // returns null once it reaches a context that is not a wrapper.
      for(context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
         Activity activity;
         if (context instanceof Activity) {
            activity = (Activity)context;
         } else {
            activity = null;
         }

         if (activity != null) {
            return activity;
         }
      }

      return null;
   }

   public static final Lifecycle findActivityLifecycle(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Activity it = findActivity(view);
      LifecycleOwner owner = null;
      // A null Activity fails instanceof, so a view with no Activity, or one whose Activity is not
      // a LifecycleOwner, gives null.
      if (it instanceof LifecycleOwner) {
         owner = (LifecycleOwner)it;
      }

      if (owner != null) {
         return owner.getLifecycle();
      } else {
         return null;
      }
   }

   public static final void scaleRect(Rect rect, float scale) {
      Intrinsics.checkNotNullParameter(rect, "<this>");
      int width = rect.width();
      int height = rect.height();
      int cx = rect.centerX();
      int cy = rect.centerY();
      // Scales about the int centre: Rect(0, 0, 10, 20) with scale 2 has centre (5, 10) and
      // becomes (-5, -10, 15, 30), and each cast truncates toward zero.
      rect.set((int)((float)cx - (float)width * scale / 2.0F), (int)((float)cy - (float)height * scale / 2.0F), (int)((float)cx + (float)width * scale / 2.0F), (int)((float)cy + (float)height * scale / 2.0F));
   }
}
