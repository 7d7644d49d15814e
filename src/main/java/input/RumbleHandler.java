package input;

import android.os.Vibrator;
import android.view.InputDevice;

/**
 * Rumbles the game pads that have a vibrator.
 */
public class RumbleHandler {

    public void vibrate(int duration) {
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device == null || (device.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) {
                continue;
            }
            Vibrator vibrator = device.getVibrator();
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(duration);
            }
        }
    }
}
