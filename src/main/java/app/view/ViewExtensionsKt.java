package app.view;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;

import j1.lli1Ii_2;

import k1.Oo0OoO_2;

@SuppressWarnings("unused")
public abstract class ViewExtensionsKt {
   public static final void addLayoutListener(final View $this$addLayoutListener, final lli1Ii_2 onLayout) {
      Oo0OoO_2.O0O0Oo($this$addLayoutListener, "<this>");
      Oo0OoO_2.O0O0Oo(onLayout, "onLayout");
      $this$addLayoutListener.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
         @Override
         public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Oo0OoO_2.O0O0Oo(v, "view");
            // The callback decides whether the listener should detach itself.
            if ((Boolean)onLayout.O0o0Oo(v)) {
               v.removeOnLayoutChangeListener(this);
            }

         }
      });
   }

   public static final Activity findActivity(View $this$findActivity) {
      Oo0OoO_2.O0O0Oo($this$findActivity, "<this>");
      Context context;
      for(context = $this$findActivity.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper)context).getBaseContext()) {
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

   public static final Lifecycle findActivityLifecycle(View $this$findActivityLifecycle) {
      Oo0OoO_2.O0O0Oo($this$findActivityLifecycle, "<this>");
      Activity it = findActivity($this$findActivityLifecycle);
      LifecycleOwner owner = null;
      if (it instanceof LifecycleOwner) {
         owner = (LifecycleOwner)it;
      }

      if (owner != null) {
         return owner.getLifecycle();
      } else {
         return null;
      }
   }

   public static final void scaleRect(Rect $this$scaleRect, float scale) {
      Oo0OoO_2.O0O0Oo($this$scaleRect, "<this>");
      int width = $this$scaleRect.width();
      int height = $this$scaleRect.height();
      int cx = $this$scaleRect.centerX();
      int cy = $this$scaleRect.centerY();
      $this$scaleRect.set((int)((float)cx - (float)width * scale / 2.0F), (int)((float)cy - (float)height * scale / 2.0F), (int)((float)cx + (float)width * scale / 2.0F), (int)((float)cy + (float)height * scale / 2.0F));
   }
}
