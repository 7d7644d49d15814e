// Stand-in for PPSSPP's org.ppsspp.ppsspp.PpssppActivity, the PSP emulator that Starfish starts for PSP games
// (GameHelper.buildLaunchIntents: extra game_path, or game_id for a catalogue game). It runs nothing: it only
// shows which game it was asked to run.
package org.ppsspp.ppsspp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PpssppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String game = intent.hasExtra("game_path")
                ? intent.getStringExtra("game_path")
                : "game_id=" + intent.getIntExtra("game_id", -1);
        TextView view = new TextView(this);
        view.setText(system() + ": " + game);
        setContentView(view);
    }

    /** The system shown; the other emulator stand-ins that take the same extras say theirs. */
    protected String system() {
        return "PSP";
    }
}
