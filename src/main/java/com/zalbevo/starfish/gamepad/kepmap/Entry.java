/*
 * Models key-mapping entries. A source entry is a keyboard or gamepad key code, and a destination
 * entry is a pad input described by type, code and state. Companion factories intern entries in
 * static caches that are shared process-wide, so equal inputs yield the same instance. Nested Gson
 * adapters write each entry as a JSON object with a TYPE tag plus name strings, and the
 * deserializers rebuild entries through those same factories. As a result, loaded entries are
 * identical objects to those created in code, which matters because none of the classes override
 * equals.
 */
package com.zalbevo.starfish.gamepad.kepmap;

import androidx.collection.SparseArrayCompat;
import android.view.KeyEvent;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import gamepad.ButtonResolver;
import input.KeyCode;
import kotlin.NoWhenBranchMatchedException;

public abstract class Entry {
    /**
     * Kotlin-style companion instance that holds the factory methods and the JSON adapters.
     */
    public static final Companion Companion = new Companion();

    /**
     * Gamepad cache.
     */
    private static final SparseArrayCompat<SrcEntry.GamepadEntry> gamepadCache = new SparseArrayCompat<>();

    /**
     * Keyboard cache.
     */
    private static final SparseArrayCompat<SrcEntry.KeyboardEntry> keyboardCache = new SparseArrayCompat<>();

    /**
     * Fishpad cache.
     */
    private static final Map<String, DstEntry.FishpadEntry> entryMap = new LinkedHashMap<>();

    /**
     * Private constructors limit subclasses to the classes nested here.
     */
    private Entry() {
    }

    /**
     * Source entry type.
     */
    public abstract static class SrcEntry extends Entry {
        private SrcEntry() {
            super();
        }

        /**
         * Keyboard entry.
         */
        public static final class KeyboardEntry extends SrcEntry {
            /**
             * Android key code. The serializer writes it through KeyEvent.keyCodeToString.
             */
            private final int code;

            /**
             * The constructor is public, so callers can bypass the cache. Use
             * Companion.keyboardEntry to get the shared instance.
             */
            public KeyboardEntry(int code) {
                super();
                this.code = code;
            }

            public final int getCode() {
                return code;
            }

            @Override
            public String toString() {
                return "KeyboardEntry(code=" + code + ")";
            }
        }

        /**
         * Gamepad entry.
         */
        public static final class GamepadEntry extends SrcEntry {
            /**
             * Gamepad key code. The serializer writes it by name through KeyCode.Companion.toName.
             */
            private final int code;

            public GamepadEntry(int code) {
                super();
                this.code = code;
            }

            public final int getCode() {
                return code;
            }

            @Override
            public String toString() {
                return "GamepadEntry(code=" + code + ")";
            }
        }
    }

    /**
     * Destination entry type.
     */
    public abstract static class DstEntry extends Entry {
        private DstEntry() {
            super();
        }

        /**
         * Fishpad entry.
         */
        public static final class FishpadEntry extends DstEntry {
            /**
             * Decides how code and state are read back by FishpadEntryJsonDeserializer.
             */
            private final ButtonResolver.InputType type;
            /**
             * Per the factories, this holds a Button2 for BTN entries, the DpadMode for DPAD
             * entries and the TurboMode for TURBO entries.
             */
            private final Object code;
            /**
             * Holds the dpad code for DPAD entries and 0 for BTN and TURBO entries.
             */
            private final int state;

            public FishpadEntry(ButtonResolver.InputType type, Object code, int state) {
                super();
                this.type = type;
                this.code = code;
                this.state = state;
            }

            public final Object getCode() {
                return code;
            }

            public final int getState() {
                return state;
            }

            public final ButtonResolver.InputType getType() {
                return type;
            }

            @Override
            public String toString() {
                return "FishpadEntry(type=" + type + ", code=" + code + ", state=" + state + ")";
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Resolve keyboard entry.
         */
        public final SrcEntry.KeyboardEntry keyboardEntry(int code) {
            // Lookup-or-create: the first call for a code stores a new entry, and later calls
            // return it. For example, keyboardEntry(29) called twice yields the same object.
            SrcEntry.KeyboardEntry entry = keyboardCache.get(code);
            if (entry == null) {
                entry = new SrcEntry.KeyboardEntry(code);
                keyboardCache.put(code, entry);
            }
            return entry;
        }

        /**
         * Resolve gamepad entry.
         */
        public final SrcEntry.GamepadEntry gamepadEntry(int code) {
            SrcEntry.GamepadEntry entry = gamepadCache.get(code);
            if (entry == null) {
                entry = new SrcEntry.GamepadEntry(code);
                gamepadCache.put(code, entry);
            }
            return entry;
        }

        /**
         * Resolve dpad entry.
         */
        public final DstEntry.FishpadEntry dpadEntry(int code) {
            ButtonResolver.InputType type = ButtonResolver.InputType.DPAD;
            ButtonResolver.DpadMode mode = ButtonResolver.DpadMode.DEFAULT;
            // The key takes the form type_mode_code, so each dpad code gets its own entry. Because
            // the mode is fixed, only DEFAULT-mode dpad entries can exist.
            String key = String.format("%s_%s_%d", type, mode, code);
            DstEntry.FishpadEntry entry = entryMap.get(key);
            if (entry == null) {
                // The mode goes into the code slot and the dpad code goes into state.
                entry = new DstEntry.FishpadEntry(type, mode, code);
                entryMap.put(key, entry);
            }
            return entry;
        }

        /**
         * Resolve button entry.
         */
        public final DstEntry.FishpadEntry buttonEntry(ButtonResolver.Button2 code) {
            ButtonResolver.InputType type = ButtonResolver.InputType.BTN;
            // The type prefix keeps button keys apart from dpad and turbo keys in the shared
            // entryMap.
            String key = String.format("%s_%s", type, code);
            DstEntry.FishpadEntry entry = entryMap.get(key);
            if (entry == null) {
                entry = new DstEntry.FishpadEntry(type, code, 0);
                entryMap.put(key, entry);
            }
            return entry;
        }

        /**
         * Resolve turbo entry.
         */
        public final DstEntry.FishpadEntry turboEntry() {
            ButtonResolver.InputType type = ButtonResolver.InputType.TURBO;
            ButtonResolver.TurboMode mode = ButtonResolver.TurboMode.DEFAULT;
            // The key has no variable part, so at most one turbo entry ever exists.
            String key = String.format("%s_%s", type, mode);
            DstEntry.FishpadEntry entry = entryMap.get(key);
            if (entry == null) {
                entry = new DstEntry.FishpadEntry(type, mode, 0);
                entryMap.put(key, entry);
            }
            return entry;
        }

        /**
         * Key type.
         */
        public enum EntryKey {
            TYPE,
            KB_CODE,
            GP_CODE,
            FP_TYPE,
            FP_CODE,
            FP_STATE
        }

        /**
         * Source entry type value.
         */
        public enum SrcEntryType {
            GAMEPAD, KEYBOARD
        }

        /**
         * Destination entry type value.
         */
        public enum DstEntryType {
            FISHPAD
        }

        /**
         * Source entry gson deserializer.
         */
        public static final class SrcEntryJsonDeserializer implements JsonDeserializer<SrcEntry> {
            @Override
            public SrcEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // A missing TYPE makes get return null and getAsString throw NullPointerException.
                // An unknown value makes valueOf throw IllegalArgumentException.
                String type = json.getAsJsonObject().get(EntryKey.TYPE.toString()).getAsString();
                switch (SrcEntryType.valueOf(type)) {
                    case GAMEPAD: {
                        // Delegates to whatever adapter the Gson instance has for GamepadEntry.
                        // With GamepadEntryJsonDeserializer registered, that returns the cached
                        // instance.
                        return context.deserialize(json, SrcEntry.GamepadEntry.class);
                    }
                    case KEYBOARD: {
                        return context.deserialize(json, SrcEntry.KeyboardEntry.class);
                    }
                    default:
                        // Not reachable for valid input, since valueOf rejects anything outside
                        // the listed constants.
                        throw new NoWhenBranchMatchedException();
                }
            }
        }

        /**
         * Same TYPE dispatch as SrcEntryJsonDeserializer, for destination entries. FISHPAD is the
         * only accepted tag.
         */
        public static final class DstEntryJsonDeserializer implements JsonDeserializer<DstEntry> {
            @Override
            public DstEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                String type = json.getAsJsonObject().get(EntryKey.TYPE.toString()).getAsString();
                switch (DstEntryType.valueOf(type)) {
                    case FISHPAD: {
                        return context.deserialize(json, DstEntry.FishpadEntry.class);
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        }

        public static final class KeyboardEntryJsonSerializer implements JsonSerializer<SrcEntry.KeyboardEntry> {
            @Override
            public JsonElement serialize(SrcEntry.KeyboardEntry src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject object = new JsonObject();
                object.addProperty(EntryKey.TYPE.toString(), SrcEntryType.KEYBOARD.toString());
                // Stores the key by name, for example "KEYCODE_A", and KeyEvent.keyCodeFromString
                // reverses it on load.
                object.addProperty(EntryKey.KB_CODE.toString(), KeyEvent.keyCodeToString(src.getCode()));
                return object;
            }
        }

        public static final class KeyboardEntryJsonDeserializer implements JsonDeserializer<SrcEntry.KeyboardEntry> {
            @Override
            public SrcEntry.KeyboardEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                int code = KeyEvent.keyCodeFromString(
                        json.getAsJsonObject().get(EntryKey.KB_CODE.toString()).getAsString());
                // Routing through the factory means every loaded entry for a code shares one
                // instance.
                return Entry.Companion.keyboardEntry(code);
            }
        }

        public static final class GamepadEntryJsonSerializer implements JsonSerializer<SrcEntry.GamepadEntry> {
            @Override
            public JsonElement serialize(SrcEntry.GamepadEntry src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject object = new JsonObject();
                object.addProperty(EntryKey.TYPE.toString(), SrcEntryType.GAMEPAD.toString());
                object.addProperty(EntryKey.GP_CODE.toString(), KeyCode.Companion.toName(src.getCode()));
                return object;
            }
        }

        public static final class GamepadEntryJsonDeserializer implements JsonDeserializer<SrcEntry.GamepadEntry> {
            @Override
            public SrcEntry.GamepadEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                String name = json.getAsJsonObject().get(EntryKey.GP_CODE.toString()).getAsString();
                // A name the KeyCode table does not know yields null, and that becomes a
                // JsonParseException with an empty message.
                Integer code = KeyCode.Companion.get(name);
                if (code == null) {
                    throw new JsonParseException("");
                }
                return Entry.Companion.gamepadEntry(code);
            }
        }

        public static final class FishpadEntryJsonSerializer implements JsonSerializer<DstEntry.FishpadEntry> {
            @Override
            public JsonElement serialize(DstEntry.FishpadEntry src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject object = new JsonObject();
                object.addProperty(EntryKey.TYPE.toString(), DstEntryType.FISHPAD.toString());
                object.addProperty(EntryKey.FP_TYPE.toString(), src.getType().toString());
                // For BTN this writes the Button2 name, and for DPAD and TURBO it writes the mode.
                // State is stored as a string, for example "3", which getAsInt parses back on
                // load.
                object.addProperty(EntryKey.FP_CODE.toString(), src.getCode().toString());
                object.addProperty(EntryKey.FP_STATE.toString(), String.valueOf(src.getState()));
                return object;
            }
        }

        public static final class FishpadEntryJsonDeserializer implements JsonDeserializer<DstEntry.FishpadEntry> {
            @Override
            public DstEntry.FishpadEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                JsonObject object = json.getAsJsonObject();
                ButtonResolver.InputType type = ButtonResolver.InputType.valueOf(
                        object.get(EntryKey.FP_TYPE.toString()).getAsString());
                // Only the BTN branch uses this resolved value. DPAD entries are rebuilt from
                // state alone and TURBO entries from nothing, and their factories always set the
                // DEFAULT mode.
                Object code = ButtonResolver.INSTANCE.resolve(
                        type,
                        object.get(EntryKey.FP_CODE.toString()).getAsString());
                // For example, FP_STATE "3" reads as 3, and a DPAD entry then becomes
                // dpadEntry(3).
                int state = object.get(EntryKey.FP_STATE.toString()).getAsInt();
                switch (type) {
                    case BTN:
                        // The cast relies on resolve returning a Button2 when the type is BTN.
                        return Entry.Companion.buttonEntry((ButtonResolver.Button2) code);
                    case DPAD:
                        return Entry.Companion.dpadEntry(state);
                    case TURBO:
                        return Entry.Companion.turboEntry();
                    default:
                        // Input types without a factory here cannot be loaded.
                        throw new JsonParseException("");
                }
            }
        }
    }
}
