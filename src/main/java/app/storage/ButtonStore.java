/*
 * Saves and loads ButtonEntry lists as Gson JSON. The store is chosen the same way both times: a
 * content-provider row keyed by emulator and game when superGameId is not -1 and superEmulator is
 * non-empty, otherwise a bundle file when superBundle is non-empty. With neither, saving does
 * nothing and loading returns an empty list.
 */
package app.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.common.StarfishUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zalbevo.starfish.provide.ContentContract;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import model.ButtonEntry;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class ButtonStore {
  public static void saveButtons(Context context, int superGameId, String superEmulator, String superBundle, List<ButtonEntry> buttons) {
    // Entries with no item groups are dropped before serializing, so they never reach storage.
    buttons = Lists.newArrayList(Collections2.filter(buttons, new Predicate<ButtonEntry>() {
      @Override
      public boolean apply(ButtonEntry input) {
        return !input.itemGroups.isEmpty();
      }
    }));
    String data = new Gson().toJson(buttons);
    if (-1 != superGameId && !TextUtils.isEmpty(superEmulator)) {
      ContentValues values = new ContentValues();
      values.put("emulator", superEmulator);
      values.put("game", superGameId);
      values.put("super_buttons", data);
      // Inserts first; when the id parsed from the returned URI is -1, the row is taken to exist
      // and the row matching emulator and game is updated instead.
      if (-1 == ContentUris.parseId(context.getContentResolver()
          .insert(ContentContract.SuperButtonTable.uri, values))) {
        context.getContentResolver()
            .update(ContentContract.SuperButtonTable.uri, values,
                "emulator=? and game=?",
                new String[]{superEmulator, String.valueOf(superGameId)});
      }
    } else if (!TextUtils.isEmpty(superBundle)) {
      try {
        Files.write(data, StarfishUtils.getBundleFile(superBundle), Charset.forName("UTF-8"));
      } catch (IOException e) {
        // A failed file write is only logged; the caller gets no signal.
        e.printStackTrace();
      }
    }
  }

  public static List<ButtonEntry> loadButtons(Context context, int superGameId, String superEmulator, String superBundle) {
    List<ButtonEntry> buttonList;
    if (-1 != superGameId && !TextUtils.isEmpty(superEmulator)) {
      Cursor cursor = context.getContentResolver()
          .query(ContentContract.SuperButtonTable.uri,
              null,
              "emulator=? and game=?",
              new String[]{superEmulator, String.valueOf(superGameId)},
              null);
      try {
        // No row for this emulator and game means nothing was saved; the finally block still
        // closes the cursor.
        if (cursor.getCount() == 0) {
          return Collections.emptyList();
        }
        cursor.moveToFirst();
        String superButtonsString = StarfishUtils.getStringColumn(cursor, "super_buttons");
        Type listType = (new TypeToken<List<ButtonEntry>>() {}).getType();
        buttonList = (new Gson()).fromJson(superButtonsString, listType);
        // Gson returns null for a null or empty column, so that case also yields an empty list.
        if (buttonList == null) {
          return Collections.emptyList();
        }
      } finally {
        cursor.close();
      }
      // Drops null elements; the result is a new mutable list, while the empty cases return the
      // immutable Collections.emptyList().
      return Lists.newArrayList(Collections2.filter(buttonList, new Predicate<ButtonEntry>() {
        @Override
        public boolean apply(ButtonEntry input) {
          return input != null;
        }
      }));
    } else if (!TextUtils.isEmpty(superBundle)) {
      try {
        Type listType = (new TypeToken<List<ButtonEntry>>() {}).getType();
        // Unlike the provider branch, the file result is returned as parsed, with no null
        // filtering.
        buttonList = (new Gson()).fromJson(Files.newReader(StarfishUtils.getBundleFile(superBundle), Charset.forName("UTF-8")), listType);
        return buttonList;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return Collections.emptyList();
  }

  public static Observable<List<ButtonEntry>> loadButtonsObservable(final Context context, final int superGameId, final String superEmulator, final String superBundle) {
    // just(0) emits one placeholder so map runs loadButtons on Schedulers.io(), and results are
    // delivered on the main thread; each subscription repeats the read.
    return Observable.just(0)
        .observeOn(Schedulers.io())
        .map(new Func1<Integer, List<ButtonEntry>>() {
          @Override
          public List<ButtonEntry> call(Integer integer) {
            return ButtonStore.loadButtons(context, superGameId, superEmulator, superBundle);
          }
        })
        .observeOn(AndroidSchedulers.mainThread());
  }
}
