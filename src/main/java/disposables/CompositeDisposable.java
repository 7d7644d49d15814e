/*
 * Keeps a group of Disposable objects and disposes them together, guarding its set with the
 * instance lock and a volatile disposed flag that is checked both before and inside the lock.
 * dispose() sets the flag and detaches the set under the lock, then disposes each member outside
 * it. After that, add() disposes its argument at once and remove() does nothing.
 */
package disposables;

import core.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import exceptions.Exceptions;

/**
 * Disposable集合
 * 
 * CompositeDisposable可以存儲一個或多個disposable。調用dispose()時，所有已添加的disposables都會被解除。
 */
public final class CompositeDisposable implements Disposable {

	private volatile boolean disposed;
	/**
	 * Created by the first add() and set to null by dispose(), so null means either nothing was
	 * added yet or the composite is already disposed.
	 */
	private Set disposables;

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	public CompositeDisposable() {
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		Set delegates;
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			// Detaching the set while holding the lock means a concurrent add() sees disposed as
			// true and disposes its own argument instead of adding it to a set that is already
			// being discarded.
			delegates = disposables;
			disposables = null;
		}
		disposeAll(delegates);
	}

	private static void disposeAll(final Collection disposables) {
		if (disposables == null) {
			return;
		}
		List exceptions = null;
		// Each member is disposed even if an earlier one throws; the failures are collected and
		// handed to Exceptions.throwIfAny after the loop.
		for (Disposable item : (Collection<Disposable>) disposables) {
			try {
				item.dispose();
			} catch (final Throwable ex) {
				if (exceptions == null) {
					exceptions = new ArrayList();
				}
				exceptions.add(ex);
			}
		}
		Exceptions.throwIfAny(exceptions);
	}

	/**
	 * 添加一個disposable。已經解除的disposable會被忽略。
	 * <p>
	 * 如果CompositeDisposable 已經被解除，disposable將立即解除。
	 * 
	 * 
	 * @param disposable
	 *            the disposable to add, not null
	 */
	public void add(final Disposable disposable) {
		if (disposable.isDisposed()) {
			return;
		}
		if (!disposed) {
			synchronized (this) {
				if (!disposed) {
					if (disposables == null) {
						disposables = new HashSet(4);
					}
					disposables.add(disposable);

					return;
				}
			}
		}
		// Reached when the composite was already disposed, either at the first check or after
		// waiting for the lock.
		disposable.dispose();
	}

	/**
	 * 如果包含該實例，則刪除並解除它，否則什麼也不做。
	 * 
	 * @param disposable
	 *            the disposable to remove and unsubscribe, not null
	 */
	public void remove(final Disposable disposable) {
		if (disposed) {
			return;
		}
		boolean removed;
		synchronized (this) {
			if (disposed || disposables == null) {
				return;
			}
			removed = disposables.remove(disposable);
		}

		// The item is disposed only if the set really held it, and only after the lock is
		// released.
		if (removed) {
			disposable.dispose();
		}
	}
}
