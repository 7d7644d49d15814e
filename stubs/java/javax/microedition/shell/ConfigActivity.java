// Stand-in for J2ME Loader's javax.microedition.shell.ConfigActivity, the JAVA (J2ME) emulator that Starfish starts
// for JAVA games (GameHelper.buildLaunchIntents: ACTION_VIEW with the game's directory as data, extras name and
// m3g_path). It runs nothing: it only shows which game it was asked to run.
package javax.microedition.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView view = new TextView(this);
        view.setText("JAVA: " + intent.getDataString()
                + " (name=" + intent.getStringExtra("name")
                + ", m3g_path=" + intent.getStringExtra("m3g_path") + ")");
        setContentView(view);
    }
}
