package gamepad;

import android.content.Context;

import com.zalbevo.starfish.ui.widget.emulatorview.input.source.InputSuperButton;

import app.input.InputState;

import java.util.Map;

/**
 * The emulator's view of the pads: packs what the input sources hold into one key word per player
 * (the bits of ButtonMapping) and gives the turbo speed.
 */
public final class GamepadView implements InputState {

    private final InputSuperButton source;
    private final int[] input;

    public GamepadView(Context context, String emulator, InputSuperButton source, int gamepadCount) {
        this.source = source;
        this.input = new int[gamepadCount];
    }

    @Override
    public int getTurbo() {
        return ButtonMapping.INSTANCE.getShifts().get(source.getTurboValue(0, ButtonResolver.TurboMode.DEFAULT));
    }

    @Override
    public int[] getInput() {
        ButtonMapping mapping = ButtonMapping.INSTANCE;
        for (int player = 0; player < input.length; player++) {
            int dpad = source.getDpadValue(player, ButtonResolver.DpadMode.DEFAULT);
            int keys = mapping.getCodeByIndex().get(mapping.getShifts().get(dpad));
            for (Map.Entry<ButtonResolver.Button2, Integer> it : mapping.getButtonCodes().entrySet()) {
                if (source.getButtonValue(player, it.getKey()) != 0) {
                    keys |= mapping.getBitMasks().get(it.getValue());
                }
            }
            input[player] = keys;
        }
        return input;
    }
}
