package logging;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日誌緩衝
 */
public class LogBuffer implements Iterable<String> {
    /**
     * A concurrent queue, so callers can add() while the logger thread iterates. length counts
     * characters, not lines.
     */
    private ConcurrentLinkedQueue<String> lines = null;
    private AtomicInteger length = null;

    public LogBuffer() {
        lines = new ConcurrentLinkedQueue<String>();
        length = new AtomicInteger(0);
    }

    public void clear() {
        lines.clear();
        length.set(0);
    }

    /**
     * write buffered lines to writer.
     * 
     * @param charBuffer
     *            a char array to exchange data between string and writer.
     */
    public void writeTo(Writer writer, char[] charBuffer) throws IOException {
        // Returns without writing or clearing anything when there is no writer or no usable
        // buffer.
        if (writer == null || charBuffer == null || charBuffer.length == 0) {
            return;
        }

        final int maxPrintLength = charBuffer.length;
        int remainLength = maxPrintLength;
        int copied = 0;

        // Lines are packed back to back into charBuffer and written in full chunks. For example,
        // with size 8, lines of 5 and 6 characters are written as 8 characters, then the last 3.
        for (String line : this) {
            int lineLength = line.length();
            int copyStart = 0;

            // if line is not finished, still keep copying.
            while (lineLength > 0) {
                int copyLength = (remainLength > lineLength) ? lineLength : remainLength;

                // copy string to char buffer
                int copyEnd = copyStart + copyLength;
                // copied is the write offset in charBuffer, and copyStart is the read offset in
                // the line.
                line.getChars(copyStart, copyEnd, charBuffer, copied);

                copyStart = copyEnd;
                remainLength -= copyLength;
                lineLength -= copyLength;
                copied += copyLength;

                // if char buffer is full, then save it to disk.
                if (remainLength == 0) {
                    writer.write(charBuffer, 0, maxPrintLength);
                    copied = 0;
                    remainLength = maxPrintLength;
                }
            }
        }

        // if char buffer is not empty, save it to disk.
        if (copied > 0) {
            writer.write(charBuffer, 0, copied);
        }
        
        writer.flush();
    }

    public int add(String line) {
        final int lineLength = line.length();
        lines.add(line);
        // Returns the running character total, including this line.
        return length.addAndGet(lineLength);
    }

    public int getLength() {
        return length.get();
    }

    @Override
    public Iterator<String> iterator() {
        return lines.iterator();
    }
}
