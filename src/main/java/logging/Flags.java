package logging;

/**
 * Flag Level工具
 * @see LogConfig
 */
public abstract class Flags {
    /**
     * True when every bit of flag is set in value. For example, 12 has flags 4 and 8 but not 2. A
     * flag of 0 always matches.
     */
    public static final boolean hasFlag(int value, int flag) {
        return flag == (flag & value);
    }
}
