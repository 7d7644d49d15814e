// Stand-in for Mupen64Plus-AE's paulscode.android.mupen64plusae.game.GameActivity, the N64 emulator that Starfish
// starts for N64 games (GameHelper.buildLaunchIntents: extra game_path, or game_id for a catalogue game). It runs
// nothing: it only shows which game it was asked to run.
package paulscode.android.mupen64plusae.game;

import org.ppsspp.ppsspp.PpssppActivity;

public class GameActivity extends PpssppActivity {

    @Override
    protected String system() {
        return "N64";
    }
}
