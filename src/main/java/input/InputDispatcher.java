/*
 * Base for input sources that pass axis updates to registered listeners. It also holds static
 * helpers that turn device ids into descriptor strings and back. Ids 1001 to 1010 form a virtual
 * "moga-N" range that InputDevice does not back, while other ids use the platform descriptor.
 * Subclasses encode axes as negative codes that toIndex and isOddIndex decode, then call the
 * dispatch methods.
 */
package input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import util.ListenerList;

public abstract class InputDispatcher {
    public interface InputListener {
        void onAxisUpdated(int code, float value, int deviceId);

        void onAxesUpdated(int[] codes, float[] values, int deviceId);
    }

    private final ListenerList<InputListener> listeners = new ListenerList<>();

    protected InputDispatcher() {
    }

    public static String getDeviceDescriptor(int deviceId) {
        if (deviceId > 1000 && deviceId <= 1010) {
            return "moga-" + (deviceId - 1000);
        }
        InputDevice device = InputDevice.getDevice(deviceId);
        return device != null ? device.getDescriptor() : String.valueOf(deviceId);
    }

    /**
     * Inverts getDeviceDescriptor: "moga-3" gives 1003. A non-numeric suffix falls through to
     * scanning connected devices, which match on either their descriptor or their decimal id
     * string. Returns 0 when nothing matches.
     */
    public static int findDeviceId(String descriptor) {
        if (descriptor.startsWith("moga-")) {
            try {
                int id = Integer.parseInt(descriptor.substring(5));
                return id + 1000;
            } catch (NumberFormatException e) {
                // not a numeric suffix, fall back to the device lookup
            }
        }

        int[] deviceIds = InputDevice.getDeviceIds();
        for (int n = 0; n < deviceIds.length; n++) {
            if (descriptor.equals(getDeviceDescriptor(deviceIds[n])) || descriptor.equals(Integer.toString(deviceIds[n]))) {
                return deviceIds[n];
            }
        }
        return 0;
    }

    public static int getKeyEventDeviceId(KeyEvent event) {
        return event.getDeviceId();
    }

    public static int getMotionEventDeviceId(MotionEvent event) {
        return event.getDeviceId();
    }

    public static boolean isDeviceConnected(int deviceId) {
        return (deviceId > 1000 && deviceId <= 1010)
                || InputDevice.getDevice(deviceId) != null;
    }

    /**
     * Two consecutive codes share one index: -1 and -2 give 0, and -3 and -4 give 1.
     */
    protected static int toIndex(int code) {
        return (-code - 1) / 2;
    }

    /**
     * True for -1, -3, -5 and so on, which is the first code of each pair sharing an index.
     */
    protected static boolean isOddIndex(int code) {
        return (-code % 2) == 1;
    }

    protected void dispatchAxesUpdated(int[] codes, float[] values, int deviceId) {
        for (InputListener listener : listeners.getAll()) {
            // Each listener receives its own copies, so a listener that changes the arrays affects
            // neither the caller nor the other listeners.
            listener.onAxesUpdated(codes.clone(), values.clone(), deviceId);
        }
    }

    protected void dispatchAxisUpdated(int code, float value, int deviceId) {
        for (InputListener listener : listeners.getAll()) {
            listener.onAxisUpdated(code, value, deviceId);
        }
    }

    public void addListener(InputListener listener) {
        listeners.add(listener);
    }
}
