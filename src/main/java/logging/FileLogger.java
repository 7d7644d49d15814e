/*
 * Writes formatted log lines to a file. Callers append lines to an in-memory buffer on their own
 * thread, and a dedicated HandlerThread drains it. Two LogBuffer objects alternate: lines go into
 * current, and once its length reaches the configured size a message is sent to the handler. The
 * handler's thread then swaps the buffers and writes the full one through a reused char array to a
 * FileWriter opened in append mode. close() queues the closing of the writer on that thread, then
 * asks the thread to quit safely.
 */
package logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileLogger extends BaseLogger implements Handler.Callback {
    /**
     * pending and spare are the two fixed buffers; current and flushing only point at them, and
     * swapBuffers always leaves them pointing at different ones.
     */
    private volatile LogBuffer pending;
    private volatile LogBuffer spare;
    private volatile LogBuffer current;
    private volatile LogBuffer flushing;
    private char[] charBuffer;

    private FileLogConfig config;

    private HandlerThread thread;
    private Handler handler;

    private volatile boolean writing = false;

    private File logFile;
    private FileWriter writer;

    public FileLogger(FileLogConfig config) {
        this(LogConfig.fileLevel, true, LogFormatter.instance, config);
    }

    public FileLogger(int level, boolean enabled, LogFormatter formatter, FileLogConfig config) {
        super(level, enabled, formatter);
        setConfig(config);

        // initialize log buffer
        pending = new LogBuffer();
        spare = new LogBuffer();
        current = pending;
        flushing = spare;

        // Sized to the buffer size and reused on every flush, so LogBuffer.writeTo sends the text
        // to the writer in chunks of at most that many characters.
        charBuffer = new char[config.getBufferSize()];

        openWriter();

        // initialize thread handler for writing log to file
        thread = new HandlerThread(config.getThreadName(), config.getThreadPriority());
        thread.start();

        if (thread.isAlive() && thread.getLooper() != null) {
            handler = new Handler(thread.getLooper(), this);
        }
    }

    private Writer openWriter() {
        File newFile = getConfig().getFile();
        // Reopens the writer when the configured file differs from the open one, or when no writer
        // exists yet. A failed open returns null, which writeTo treats as nothing to write.
        if ((newFile != null && !newFile.equals(logFile)) || (writer == null && newFile != null)) {
            logFile = newFile;
            closeWriter();
            try {
                writer = new FileWriter(logFile, true);
            } catch (IOException ex) {
                return null;
            }
        }

        return writer;
    }

    private void swapBuffers() {
        synchronized (FileLogger.this) {
            if (current == pending) {
                current = spare;
                flushing = pending;
            } else {
                current = pending;
                flushing = spare;
            }
        }
    }

    private void flushPending() {
        // if not in logger thread, then exit this function
        if (Thread.currentThread() != thread) {
            return;
        }

        if (writing) {
            // there's already a write operation in progress
            return;
        }

        writing = true;

        // After the swap, new lines go into the other buffer while this one is written. It is
        // cleared in the finally block, so a failed write drops its lines rather than keeping them
        // for a retry.
        swapBuffers();

        try {
            Writer writer = openWriter();
            flushing.writeTo(writer, charBuffer);
        } catch (IOException ex) {/* ignore */} finally {
            flushing.clear();
        }

        writing = false;
    }

    @Override
    protected void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable trace) {
        appendLine(getFormatter().format(level, thread, time, tag, msg, trace));
    }

    private void closeWriter() {
        try {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void close() {
        handler.post(this::closeWriter);
        thread.quitSafely();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == UNIQUE_MESSAGE_ID) {
            flushPending();
        }
        return true;
    }

    private static final int UNIQUE_MESSAGE_ID = 0x0400;

    protected void appendLine(String line) {
        synchronized (FileLogger.this) {
            current.add(line);
        }

        // For example, with a buffer size of 8192, the add that brings the total length to 8192 or
        // more requests a flush; smaller totals keep waiting.
        if (current.getLength() >= getConfig().getBufferSize()) {
            scheduleFlush();
        }
    }

    public void scheduleFlush() {
        // Removing any flush message already queued keeps at most one flush request waiting in the
        // handler queue.
        if (handler.hasMessages(UNIQUE_MESSAGE_ID)) {
            handler.removeMessages(UNIQUE_MESSAGE_ID);
        }

        handler.sendEmptyMessage(UNIQUE_MESSAGE_ID);
    }

    public FileLogConfig getConfig() {
        return config;
    }

    public void setConfig(FileLogConfig config) {
        this.config = config;
    }
}
