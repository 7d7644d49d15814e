/*
 * Turns joystick and gamepad move events into per-direction axis magnitudes and passes them to
 * listeners. onGenericMotion reads each axis through readAxisValue, which applies a dead zone. It
 * then applies the per-device DeviceProfile mode in applyCalibration and splits every axis into a
 * positive slot and a negative slot. One dispatchAxesUpdated call then delivers all slots at once.
 */
package input;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import player.DeviceProfile;

public class StickMotionHandler extends InputDispatcher
        implements View.OnGenericMotionListener {
    /**
     * Codes -1 to -128 cover axes 0 to 63, with two slots per axis; see toIndex.
     */
    private int[] axisCodes = new int[128];

    public StickMotionHandler() {
        for (int i = 0; i < axisCodes.length; i++) {
            axisCodes[i] = -(i + 1);
        }
    }

    /**
     * Mode 1 zeroes the axis. Mode 2 rescales the part beyond the dead zone to 0..1: with flat
     * 0.2, a value of 0.6 becomes 0.4/0.8 = 0.5. Mode 102 divides by 0.63, so 0.63 becomes 1.0.
     * Any other mode, or a missing profile, device or range, leaves the value unchanged.
     */
    private float applyCalibration(float v, DeviceProfile profile,
                                   InputDevice dev, int axis) {
        if (profile != null) {
            int calibration = profile.getAxisMode(axis);
            if (calibration == 1) {
                v = 0.0f;
            } else if (dev != null) {
                InputDevice.MotionRange range = dev.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
                if (range != null) {
                    float deadzone = range.getFlat();
                    if (deadzone > 0.5f || deadzone < 0) {
                        deadzone = 0.25f;
                    }

                    switch (calibration) {
                        case 2:
                            // rescale the range outside the dead zone, keeping the sign
                            v = Math.signum(v) * ((Math.abs(v) - deadzone) / (1.0f - deadzone));
                            break;

                        case 102:
                            v /= 0.63f;
                            break;
                    }
                }
            }
        }

        return v;
    }

    /**
     * Returns 0 when the device reports no range for this axis on the event's source, or when the
     * magnitude is at or below the dead zone.
     */
    private static float readAxisValue(MotionEvent event, InputDevice dev, int axis) {
        InputDevice.MotionRange range = dev.getMotionRange(axis, event.getSource());
        if (range != null) {
            float v, deadzone = range.getFlat();
            if (deadzone > 0.5f || deadzone < 0) {
                deadzone = 0.25f;
            }

            v = event.getAxisValue(axis);
            if (Math.abs(v) > deadzone) {
                return v;
            }
        }

        return 0.0f;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        boolean moved = ((event.getSource() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK ||
                (event.getSource() & InputDevice.SOURCE_GAMEPAD)
                        == InputDevice.SOURCE_GAMEPAD) &&
                event.getAction() == MotionEvent.ACTION_MOVE;

        // Returning false leaves non-stick events for other handlers.
        if (!moved)
            return false;

        InputDevice dev = event.getDevice();
        if (dev == null) {
            return false;
        }

        DeviceProfile profile = DeviceProfile.forDevice(dev);

        float[] rawAxes = new float[axisCodes.length];
        for (int i = 0; i < axisCodes.length; i++) {
            int code = axisCodes[i];
            int axis = toIndex(code);

            float raw = readAxisValue(event, dev, axis);
            if (raw != 0.0f) {
                raw = applyCalibration(raw, profile, dev, axis);
            }

            // Odd codes keep positive values and even codes keep negative ones. For an axis
            // reading of -0.7, code -1 gets 0 and code -2 gets 0.7.
            if (!(isOddIndex(code) ^ (raw > 0.0f))) {
                rawAxes[i] = Math.abs(raw);
            } else {
                rawAxes[i] = 0.0f;
            }
        }

        dispatchAxesUpdated(axisCodes, rawAxes, getMotionEventDeviceId(event));
        return true;
    }
}
