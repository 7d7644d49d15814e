// Stand-in for Mupen64Plus-AE's paulscode.android.mupen64plusae.game.GameActivity, the N64 emulator that Starfish
// starts for N64 games (GameHelper.buildLaunchIntents: extra game_path, or game_id for a catalogue game). It runs
// nothing: it only shows which game it was asked to run.
package paulscode.android.mupen64plusae.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String game = intent.hasExtra("game_path")
                ? intent.getStringExtra("game_path")
                : "game_id=" + intent.getIntExtra("game_id", -1);
        TextView view = new TextView(this);
        view.setText("N64: " + game);
        setContentView(view);
    }
}
