/*
 * Wraps a service object in a Binder so that a client binding within the same process can cast the
 * IBinder it receives and call getService to reach the service directly.
 */
package com.mivorio.dev654108.app713909;

import android.os.Binder;

/**
 * Hands the bound service itself to a client in the same process.
 */
public final class ServiceBinder<T> extends Binder {
	private final T service;

	public ServiceBinder(final T service) {
		this.service = service;
	}

	public final T getService() {
		return service;
	}
}
