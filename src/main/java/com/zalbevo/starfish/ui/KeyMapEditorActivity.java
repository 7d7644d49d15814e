/*
 * Hosts the key map editor fragment for the emulator named in the "emulator" intent extra, inside
 * the R.id.container view.
 */
package com.zalbevo.starfish.ui;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.fragment.FragmentKeyMapEditor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyMapEditorActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    public Map keyMapEntries = new LinkedHashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keymap_editor);

        String emulator = this.getIntent().getStringExtra("emulator");
        FragmentKeyMapEditor fragment = FragmentKeyMapEditor.Companion.create(emulator);
        // After recreation the fragment manager restores the fragment it already holds, so a new
        // one is added only on a fresh start. Otherwise two editors would stack.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
