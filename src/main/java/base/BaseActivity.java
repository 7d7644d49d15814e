package base;

import android.app.Activity;

/**
 * Plain framework Activity base of the TV screens (ActionsActivity, GameSettingActivity),
 * which host android.app fragments through getFragmentManager().
 */
public class BaseActivity extends Activity {
}
