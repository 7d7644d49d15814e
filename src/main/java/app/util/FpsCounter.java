package app.util;

/**
 * Frames per second over the last ticks.
 */
public class FpsCounter {

    /**
     * Ring buffer of the last tick times in nanoseconds; count stops at the capacity and next
     * wraps around.
     */
    private final long[] ticks;
    private int count;
    private int next;

    public FpsCounter() {
        this(60);
    }

    public FpsCounter(int size) {
        ticks = new long[size];
    }

    public void tick() {
        ticks[next] = System.nanoTime();
        next = (next + 1) % ticks.length;
        if (count < ticks.length) {
            count++;
        }
    }

    public int getFps() {
        if (count < 2) {
            return 0;
        }
        long newest = ticks[(next - 1 + ticks.length) % ticks.length];
        long oldest = ticks[(next - count + ticks.length) % ticks.length];
        long span = newest - oldest;
        // There are count - 1 intervals between count ticks. For example, 60 ticks spread over 1
        // 000 000 000 ns give 59 fps.
        return span <= 0 ? 0 : (int) ((count - 1) * 1000000000L / span);
    }

    public void reset() {
        count = 0;
        next = 0;
    }
}
