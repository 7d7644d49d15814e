/*
 * Reads physical gamepads for the emulator, turning each emulator control (dpad direction, button
 * or turbo) into a gamepad button index and then into a pressed or released value. Each query
 * first asks the key map store for a gamepad source mapped to that control. If there is none, it
 * falls back to a built-in default index. The index is read from the Boolean button array of the
 * gamepad at the requested port position. Raw input events, pause and resume go to the
 * GamePadManager, and vibration goes to the RumbleHandler.
 */
package com.zalbevo.starfish.ui.widget.emulatorview.input.source;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.view.InputEvent;

import com.zalbevo.starfish.gamepad.kepmap.Entry;

import gamepad.ButtonResolver;

import input.GamePad;
import input.GamePadManager;

import input.InputSource;
import input.RumbleHandler;

import java.util.Collection;
import java.util.Map;

import keymap.KeyMapStore;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InputSourceGamepad implements LifecycleObserver, InputSource {
   private final RumbleHandler rumbleHandler;
   /**
    * Consulted on every query with no caching here, so a changed mapping takes effect on the next
    * read.
    */
   private final KeyMapStore keyMapManager;
   /**
    * Built in the constructor; holds the gamepads whose button arrays every getter reads.
    */
   private final GamePadManager gamePadManager;
   // dpad key -> default gamepad button index
   private static final Map fallbackKeyCodes;
   // emulator button -> default gamepad button index
   private static final Map buttonKeyCodes;
   public static final InputSourceGamepad.Companion Companion;

   /**
    * Returns the gamepad button index for a dpad code, or null. Example: for code 7 with no
    * gamepad source mapped, the default 6 is returned unless some mapping already targets gamepad
    * button 6, in which case the result is null.
    */
   private final Integer resolveKeyCode(int code) {
      Entry.Companion companion = Entry.Companion;
      Entry.DstEntry.FishpadEntry key = companion.dpadEntry(code);
      Entry.SrcEntry entry = this.keyMapManager.getSrcMapping(key);
      // A source of any other kind counts as no mapping, so the default can still apply.
      if (!(entry instanceof Entry.SrcEntry.GamepadEntry)) {
         entry = null;
      }

      Entry.SrcEntry.GamepadEntry gamepadEntry = (Entry.SrcEntry.GamepadEntry)entry;
      if (gamepadEntry != null) {
         return gamepadEntry.getCode();
      } else {
         Integer fallbackCode = (Integer)fallbackKeyCodes.get(code);
         if (fallbackCode != null) {
            int fallback = fallbackCode.intValue();
            // the default button is used only while no mapping claims it
            if (this.keyMapManager.getMapping(companion.gamepadEntry(fallback)) == null) {
               return fallback;
            }
         }

         return null;
      }
   }

   /**
    * Same resolution as resolveKeyCode, keyed by emulator button. For example, A with no gamepad
    * mapping resolves to 0 unless a mapping already targets gamepad button 0.
    */
   private final Integer resolveButton2(ButtonResolver.Button2 button2) {
      Entry.Companion companion = Entry.Companion;
      Entry.DstEntry.FishpadEntry key = companion.buttonEntry(button2);
      Entry.SrcEntry entry = this.keyMapManager.getSrcMapping(key);
      if (!(entry instanceof Entry.SrcEntry.GamepadEntry)) {
         entry = null;
      }

      Entry.SrcEntry.GamepadEntry gamepadEntry = (Entry.SrcEntry.GamepadEntry)entry;
      if (gamepadEntry != null) {
         return gamepadEntry.getCode();
      } else {
         Integer fallbackCode = (Integer)buttonKeyCodes.get(button2);
         if (fallbackCode != null) {
            int fallback = fallbackCode.intValue();
            // the default button is used only while no mapping claims it
            if (this.keyMapManager.getMapping(companion.gamepadEntry(fallback)) == null) {
               return fallback;
            }
         }

         return null;
      }
   }

   /**
    * Turbo has no default index, so without a gamepad mapping this is null and getTurboValue
    * returns 0.
    */
   private final Integer resolveTurboKeyCode() {
      Entry.DstEntry.FishpadEntry key = Entry.Companion.turboEntry();
      Entry.SrcEntry entry = this.keyMapManager.getSrcMapping(key);
      if (!(entry instanceof Entry.SrcEntry.GamepadEntry)) {
         entry = null;
      }

      Entry.SrcEntry.GamepadEntry gamepadEntry = (Entry.SrcEntry.GamepadEntry)entry;
      return gamepadEntry != null ? Integer.valueOf(gamepadEntry.getCode()) : null;
   }

   /**
    * Feeds the raw event to the manager and returns the manager's boolean result.
    */
   public final boolean handleInputEvent(InputEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      return this.gamePadManager.dispatchEvent(event);
   }

   @Override
   public int getDpadValue(int port, ButtonResolver.DpadMode code) {
      Intrinsics.checkParameterIsNotNull(code, "code");
      Collection gamePads = this.gamePadManager.getGamePads().values();
      Intrinsics.checkExpressionValueIsNotNull(gamePads, "mGamePadManager.gamePads.values");
      // Port picks by position in a list copied from the manager's map values, so it follows that
      // map's iteration order. A port past the end gives null, and the method returns 0.
      GamePad gamepad = (GamePad)CollectionsKt.getOrNull(CollectionsKt.toList(gamePads), port);
      if (gamepad != null) {
         Boolean[] buttons = gamepad.getButtons();
         if (buttons != null) {
            // Each direction resolves on its own; one with no resolved index reads as released.
            Integer leftCode = this.resolveKeyCode(7);
            boolean leftPressed = leftCode != null ? buttons[leftCode.intValue()].booleanValue() : false;
            Integer upCode = this.resolveKeyCode(1);
            boolean upPressed = upCode != null ? buttons[upCode.intValue()].booleanValue() : false;
            Integer rightCode = this.resolveKeyCode(3);
            boolean rightPressed = rightCode != null ? buttons[rightCode.intValue()].booleanValue() : false;
            Integer downCode = this.resolveKeyCode(5);
            boolean downPressed = downCode != null ? buttons[downCode.intValue()].booleanValue() : false;
            // The four flags go to ButtonResolver in the order up, down, left, right.
            return ButtonResolver.INSTANCE.toIndex(upPressed, downPressed, leftPressed, rightPressed);
         }
      }

      return 0;
   }

   @Override
   public int getButtonValue(int port, ButtonResolver.Button2 code) {
      Intrinsics.checkParameterIsNotNull(code, "code");
      // Resolution comes first, so an unmapped button returns 0 without looking up any gamepad.
      Integer keyCode = this.resolveButton2(code);
      if (keyCode != null) {
         int index = keyCode.intValue();
         Collection gamePads = this.gamePadManager.getGamePads().values();
         Intrinsics.checkExpressionValueIsNotNull(gamePads, "mGamePadManager.gamePads.values");
         GamePad gamepad = (GamePad)CollectionsKt.getOrNull(CollectionsKt.toList(gamePads), port);
         if (gamepad != null) {
            Boolean[] buttons = gamepad.getButtons();
            if (buttons != null) {
               // Pressed gives 1, released gives 0.
               return buttons[index].booleanValue() ? 1 : 0;
            }
         }
      }

      return 0;
   }

   @Override
   public int getTurboValue(int port, ButtonResolver.TurboMode code) {
      Intrinsics.checkParameterIsNotNull(code, "code");
      // The lookup matches getButtonValue but always uses the single turbo mapping.
      Integer keyCode = this.resolveTurboKeyCode();
      if (keyCode != null) {
         int index = keyCode.intValue();
         Collection gamePads = this.gamePadManager.getGamePads().values();
         Intrinsics.checkExpressionValueIsNotNull(gamePads, "mGamePadManager.gamePads.values");
         GamePad gamepad = (GamePad)CollectionsKt.getOrNull(CollectionsKt.toList(gamePads), port);
         if (gamepad != null) {
            Boolean[] buttons = gamepad.getButtons();
            if (buttons != null) {
               return buttons[index].booleanValue() ? 1 : 0;
            }
         }
      }

      return 0;
   }

   @Override
   public void vibrate(int duration) {
      this.rumbleHandler.vibrate(duration);
   }

   /**
    * Reached through the generated lifecycle adapter when the owner pauses; onResume mirrors it on
    * resume.
    */
   @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
   public final void onPause() {
      this.gamePadManager.pause();
   }

   @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
   public final void onResume() {
      this.gamePadManager.resume();
   }

   /**
    * Only the key map store is passed in. The rumble handler and the gamepad manager (from the
    * context) are created here.
    */
   public InputSourceGamepad(Context context, KeyMapStore keyMapManager) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(keyMapManager, "keyMapManager");
      this.keyMapManager = keyMapManager;
      this.rumbleHandler = new RumbleHandler();
      this.gamePadManager = new GamePadManager(context);
   }

   static {
      // Default dpad indices: code 1 falls back to button 4, code 3 to 7, code 5 to 5.
      fallbackKeyCodes = MapsKt.mapOf(new Pair[]{TuplesKt.to(7, 6), TuplesKt.to(1, 4), TuplesKt.to(3, 7), TuplesKt.to(5, 5)});
      // CROSS, CIRCLE, SQUARE and TRIANGLE share defaults 0 to 3 with A, B, X and Y, and COIN
      // shares 12 with SELECT. So when unmapped, each pair reads the same pad button.
      buttonKeyCodes = MapsKt.mapOf(new Pair[]{TuplesKt.to(ButtonResolver.Button2.A, 0), TuplesKt.to(ButtonResolver.Button2.B, 1), TuplesKt.to(ButtonResolver.Button2.X, 2), TuplesKt.to(ButtonResolver.Button2.Y, 3), TuplesKt.to(ButtonResolver.Button2.L1, 8), TuplesKt.to(ButtonResolver.Button2.R1, 10), TuplesKt.to(ButtonResolver.Button2.L2, 9), TuplesKt.to(ButtonResolver.Button2.R2, 11), TuplesKt.to(ButtonResolver.Button2.START, 13), TuplesKt.to(ButtonResolver.Button2.SELECT, 12), TuplesKt.to(ButtonResolver.Button2.THUMB_L, 14), TuplesKt.to(ButtonResolver.Button2.THUMB_R, 15), TuplesKt.to(ButtonResolver.Button2.CROSS, 0), TuplesKt.to(ButtonResolver.Button2.CIRCLE, 1), TuplesKt.to(ButtonResolver.Button2.SQUARE, 2), TuplesKt.to(ButtonResolver.Button2.TRIANGLE, 3), TuplesKt.to(ButtonResolver.Button2.COIN, 12)});
      Companion = new InputSourceGamepad.Companion((DefaultConstructorMarker)null);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
