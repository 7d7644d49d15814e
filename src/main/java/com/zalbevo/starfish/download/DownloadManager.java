package com.zalbevo.starfish.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.core.util.Pair;

import app.common.Logger;
import app.common.StarfishUtils;

import com.google.common.base.MoreObjects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Semaphore;

/**
 * Queued downloads run on three worker threads. Listener callbacks are posted to the main looper.
 */
public class DownloadManager implements Runnable {

	private static final String TAG = Logger.tagOf(DownloadManager.class);
	/**
	 * Volatile so the double-checked lazy creation in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile DownloadManager instance;

	public enum Priority {
		HIGH, NORMAL, LOW
	}

	public enum Status {
		WAIT, DOWNLOAD, FINISH, ERROR
	}

	public enum ErrorType {
		SERVER, NETWORK, DEVICE, OTHERS
	}

	public interface DownloadListener {
		void onProgress(long token, long total, long current);
		void onStatusChanged(long token, Status status);
		void onError(long token, ErrorType type);
	}

	private long taskCounter = 0;
	private Context context;
	private Map queues;
	private ArrayList<DownloadListener> listeners;
	private Handler handler;
	private Semaphore semaphore;
	private Hashtable<Long, DownloadTask> tasks;

	private DownloadManager(Context context) {
		this.context = context;

		queues = new HashMap<Priority, LinkedList<DownloadTask>>();
		for (Priority p : Priority.values()) {
			queues.put(p, new LinkedList<DownloadTask>());
		}

		listeners = new ArrayList<DownloadListener>();

		handler = new MessageHandler(Looper.getMainLooper());
		// Starts with no permits. Each enqueue releases exactly one, so a worker wakes once per
		// queued task.
		semaphore = new Semaphore(0);

		tasks = new Hashtable<Long, DownloadTask>();
		// The workers start here and block on the semaphore until the first task arrives.
		int COUNT = 3;

		for (int i = 0; i < COUNT; i++) {
			Thread thread = new Thread(this, "downloader_" + i);
			thread.start();
		}
	}

    /**
     * Tokens start at 0 and increase by one per task, so they are unique for this manager.
     */
    synchronized private long enqueue(DownloadTask task) {
		task.token = taskCounter;
		taskCounter++;
		tasks.put(task.token, task);
		Queue<DownloadTask> queue = (Queue<DownloadTask>) queues.get(task.priority);
		queue.offer(task);
		// The permit is released only after the task is queued. Because nextTask holds the same
		// lock, a woken worker always finds a task.
		semaphore.release();
		return task.token;
	}

    /**
     * Drains HIGH before NORMAL before LOW. Returns null only when all three queues are empty.
     */
    synchronized private DownloadTask nextTask() {
		Queue<DownloadTask> queue;
		DownloadTask task;
		queue = (Queue<DownloadTask>) queues.get(Priority.HIGH);
		if ((task = queue.poll()) != null) {
			return task;
		}
		queue = (Queue<DownloadTask>) queues.get(Priority.NORMAL);
		if ((task = queue.poll()) != null) {
			return task;
		}
		queue = (Queue<DownloadTask>) queues.get(Priority.LOW);
		if ((task = queue.poll()) != null) {
			return task;
		}
		return null;
	}

	private class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			DownloadTask task = (DownloadTask) ((Object[]) message.obj)[0];
			// Iterates over a copy, so a listener may add or remove listeners during the callback.
			List<DownloadListener> ls = (List<DownloadListener>) listeners.clone();
			long current, total;
			Status status;
			// Codes match the notify methods: 1 status, 2 progress, 3 error.
			switch (message.what) {
			case 1:
				status = (Status) ((Object[]) message.obj)[1];
				for (DownloadListener listener : ls) {
					listener.onStatusChanged(task.token, status);
				}
				break;
			case 2:
				total = (Long) ((Object[]) message.obj)[1];
				current = (Long) ((Object[]) message.obj)[2];
				for (DownloadListener listener : ls) {
					listener.onProgress(task.token, total, current);
				}
				break;
			case 3:
				ErrorType error = (ErrorType) ((Object[]) message.obj)[1];
				for (DownloadListener listener : ls) {
					listener.onError(task.token, error);
					// An error is always followed by an ERROR status for each listener.
					listener.onStatusChanged(task.token, Status.ERROR);
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	private class DownloadTask {
		long token;
		String url;
		String target;
		Priority priority;
		Bundle extras;
		long current;
		long total;
		Status status;

		public DownloadTask(String url, String target, Priority priority,
				Bundle extras) {
			this.url = url;
			this.target = target;
			this.priority = priority != null ? priority : Priority.NORMAL;
			this.extras = extras;
			this.status = Status.WAIT;
			this.token = 0;
			this.current = 0;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("token", token).
					add("total", total).add("current", current).
					add("status", status).add("url", url).
					add("target", target).add("priority", priority).
					add("extras", extras).toString();
		}
	}

	/**
	 * Only the context from the first call is kept. Later calls ignore their argument.
	 */
	public static DownloadManager getInstance(Context context) {
		if(instance == null) {
			synchronized (DownloadManager.class) {
				if(instance == null) {
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}

	public long addTask(String url, String target, Priority priority, Bundle extras) {
		DownloadTask task = new DownloadTask(url, target, priority, extras);
		return enqueue(task);
	}

	private void notifyStatus(DownloadTask task, Status status) {
		handler.obtainMessage(1, new Object[] { task, status }).sendToTarget();
	}

	private void notifyProgress(DownloadTask task, long total, long current) {
		handler.obtainMessage(2,
		// object
				new Object[] { task, total, current })
				.sendToTarget();
	}

	private void notifyError(DownloadTask task, ErrorType error) {
		handler.obtainMessage(3,
		// object
				new Object[] { task, error })
				.sendToTarget();
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Every failure path reports an error and closes the streams opened so far before returning.
	 * The task's own status field is not changed on failure.
	 */
	private void download(DownloadTask task) {
		OutputStream fos = null;
		InputStream is = null;
		{
			task.status = Status.DOWNLOAD;
			notifyStatus(task, task.status);
		}
		{
			File file = new File(task.target);
			if (file.getParentFile() != null
					&& !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				notifyError(task, ErrorType.DEVICE);
				return;
			}
		}
		{
			URLConnection conn = null;
			try {
				URL url = new URL(task.url);
				conn = url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				notifyError(task, ErrorType.NETWORK);
				StarfishUtils.closeQuietly(fos);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				notifyError(task, ErrorType.NETWORK);
				StarfishUtils.closeQuietly(fos);
				return;
			}
			List<Pair<String, String>> headers = StarfishUtils.buildHeaders(context);
			for (Pair<String, String> pair : headers) {
				conn.setRequestProperty(pair.first, pair.second);
			}
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				notifyError(task, ErrorType.NETWORK);
				StarfishUtils.closeQuietly(fos);
				return;
			}
			// getContentLength is -1 when the length is unknown. In that case restSize only goes
			// more negative and never reaches 0, so the loop ends only at end of stream.
			long restSize = task.total = conn.getContentLength();
			// larger downloads are read in larger chunks
			int BULK_SIZE = restSize > 512 * 1024 * 1024 ? 256 * 1024
					: restSize > 256 * 1024 * 1024 ? 128 * 1024
							: restSize > 64 * 1024 * 1024 ? 32 * 1024 : 16 * 1024;
			byte[] rom = new byte[BULK_SIZE];
			int size = 0;
			try {
				do {
					size = is.read(rom);
					if (size == -1 && task.total == -1) break;
					// A known length that ends early is treated as a network error, not a finish.
					if (size == -1) throw new IOException("connection closed before the announced size was read");
					fos.write(rom, 0, size);
					restSize -= size;
					// With a total of 1000 and 300 bytes read, restSize is 700 and current is 300.
					// With an unknown total, restSize goes from -1 to -301, which still gives 300.
					task.current = task.total - restSize;
					notifyProgress(task, task.total, task.current);
				} while (0 != restSize);
			} catch (IOException e) {
				e.printStackTrace();
				notifyError(task, ErrorType.NETWORK);
				StarfishUtils.closeQuietly(fos);
				StarfishUtils.closeQuietly(is);
				return;
			}
		}
		StarfishUtils.closeQuietly(fos);
		StarfishUtils.closeQuietly(is);
		task.status = Status.FINISH;
		notifyStatus(task, task.status);
	}

	@Override
	public void run() {
		while (true) {
			try {
				// Interrupting a worker ends its loop for good.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			DownloadTask task = nextTask();
			download(task);
			// The task leaves the table whatever the outcome.
			tasks.remove(task.token);
		}

	}
}
