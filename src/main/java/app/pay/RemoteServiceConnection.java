/*
 * Receives the binding callbacks for the remote pay service and stores the resulting interface in
 * the owning client.
 */
package app.pay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class RemoteServiceConnection implements ServiceConnection {
	final AlipayServiceClient client;

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// Assigns under the client's lock, then notify() wakes one thread waiting on that lock for
		// the binding.
		synchronized (client.lock) {
			client.service = IAlixPay.Stub.asInterface(binder);
			client.lock.notify();
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Cleared without taking the lock.
		client.service = null;
	}

	RemoteServiceConnection(final AlipayServiceClient alipayservice) {
		super();
		client = alipayservice;
	}
}
