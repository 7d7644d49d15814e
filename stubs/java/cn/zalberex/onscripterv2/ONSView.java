// Stand-in for ONScripter's cn.zalberex.onscripterv2.ONSView activity, the ONS (visual novel) engine that Starfish
// starts for ONS games (GameHelper.buildLaunchIntents: extra game_path, or game_id for a catalogue game). It runs
// nothing: it only shows which game it was asked to run.
package cn.zalberex.onscripterv2;

import org.ppsspp.ppsspp.PpssppActivity;

public class ONSView extends PpssppActivity {

    @Override
    protected String system() {
        return "ONS";
    }
}
