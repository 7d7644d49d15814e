package app.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gamepad.ButtonResolver;
import model.ButtonEntry;
import model.ItemGroup;
import model.SuperButtonItem;

/**
 * ButtonStore keeps super buttons per game id and emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonStoreTest {

    @Test
    public void recordingAgainForACatalogueGameReplacesItsSuperButtons() {
        Context app = RuntimeEnvironment.getApplication();
        // The same game 1001, emulator "FC" and null third argument both times, so the second save
        // hits the same key.
        ButtonStore.saveButtons(app, 1001, "FC", null, superButton("A"));
        ButtonStore.saveButtons(app, 1001, "FC", null, superButton("B"));
        List<ButtonEntry> stored = ButtonStore.loadButtons(app, 1001, "FC", null);
        // The second save replaces the first rather than adding to it: one entry, holding step
        // "B".
        assertEquals(1, stored.size());
        assertEquals("B", stored.get(0).itemGroups.get(0).items.get(0).code);
    }

    private static List<ButtonEntry> superButton(String step) {
        ButtonEntry entry = new ButtonEntry();
        // A single SUPER1 button whose only group holds one BTN step with the given code.
        entry.code = ButtonResolver.Button2.SUPER1;
        entry.itemGroups.add(new ItemGroup(Collections.singletonList(new SuperButtonItem(ButtonResolver.InputType.BTN, step, 1))));
        return Collections.singletonList(entry);
    }
}
