/*
 * Supplies one shared Disposable whose dispose() does nothing and which always reports itself as
 * disposed.
 */
package disposables;

import core.Disposable;

/**
 * 一般Disposable使用工具
 */
public abstract class Disposables {

	private static final EmptyDisposable EMPTY = new EmptyDisposable();

	public static Disposable empty() {
		return EMPTY;
	}

	static final class EmptyDisposable implements Disposable {

		@Override
		public void dispose() {
		}

		@Override
		public boolean isDisposed() {
			return true;
		}
	}
}
