package keymap;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalbevo.starfish.gamepad.kepmap.Entry;

import app.common.StarfishUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's key map of one emulator: which keyboard key or pad button (SrcEntry) stands for which
 * control of the on-screen pad (FishpadEntry). start loads it, stop saves it; both keep it open.
 */
public final class KeyMapStore {

    private static final Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .registerTypeAdapter(Entry.SrcEntry.class, new Entry.Companion.SrcEntryJsonDeserializer())
            .registerTypeAdapter(Entry.SrcEntry.KeyboardEntry.class, new Entry.Companion.KeyboardEntryJsonSerializer())
            .registerTypeAdapter(Entry.SrcEntry.KeyboardEntry.class, new Entry.Companion.KeyboardEntryJsonDeserializer())
            .registerTypeAdapter(Entry.SrcEntry.GamepadEntry.class, new Entry.Companion.GamepadEntryJsonSerializer())
            .registerTypeAdapter(Entry.SrcEntry.GamepadEntry.class, new Entry.Companion.GamepadEntryJsonDeserializer())
            .registerTypeAdapter(Entry.DstEntry.FishpadEntry.class, new Entry.Companion.FishpadEntryJsonSerializer())
            .registerTypeAdapter(Entry.DstEntry.FishpadEntry.class, new Entry.Companion.FishpadEntryJsonDeserializer())
            .create();

    private final Map<Entry.SrcEntry, Entry.DstEntry.FishpadEntry> mappings = new LinkedHashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("keymap", Context.MODE_PRIVATE);
    }

    public final void start(Context context, String emulator) {
        mappings.clear();
        String json = prefs(context).getString(StarfishUtils.resolveGameType(emulator), null);
        if (json != null) {
            Map<Entry.SrcEntry, Entry.DstEntry.FishpadEntry> saved = gson.fromJson(json,
                    new TypeToken<Map<Entry.SrcEntry, Entry.DstEntry.FishpadEntry>>() {}.getType());
            mappings.putAll(saved);
        }
    }

    public final void stop(Context context, String emulator) {
        prefs(context).edit().putString(StarfishUtils.resolveGameType(emulator), gson.toJson(mappings,
                new TypeToken<Map<Entry.SrcEntry, Entry.DstEntry.FishpadEntry>>() {}.getType())).apply();
    }

    /**
     * @return the pad control the key stands for, or null.
     */
    public final Entry.DstEntry.FishpadEntry getMapping(Entry.SrcEntry src) {
        return mappings.get(src);
    }

    /**
     * @return the key that stands for the pad control, or null.
     */
    public final Entry.SrcEntry getSrcMapping(Entry.DstEntry.FishpadEntry dst) {
        for (Map.Entry<Entry.SrcEntry, Entry.DstEntry.FishpadEntry> it : mappings.entrySet()) {
            if (it.getValue() == dst) {
                return it.getKey();
            }
        }
        return null;
    }

    /**
     * Maps the key to the pad control; the control loses the key it had before.
     */
    public final void putMapping(Entry.SrcEntry src, Entry.DstEntry.FishpadEntry dst) {
        Entry.SrcEntry old = getSrcMapping(dst);
        if (old != null) {
            mappings.remove(old);
        }
        mappings.put(src, dst);
    }
}
