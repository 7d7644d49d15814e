package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.sync.ApiClients;

import com.zalbevo.starfish.sync.model.ButtonStyle;

import java.util.List;

/**
 * Loads the button styles from the game server; null when that fails.
 */
public class ButtonStyleLoader extends AsyncTaskLoader<List<ButtonStyle>> {

    public ButtonStyleLoader(Context context) {
        super(context);
    }

    @Override
    public List<ButtonStyle> loadInBackground() {
        try {
            return ApiClients.getGameApi(getContext()).fetchButtonStyles().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
