/*
 * Wraps a service in a Binder for clients in the same process. getService returns null once the
 * service has been garbage collected, so callers must check for null.
 */
package com.galritro.songs.amardig;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself. The reference is weak so that a binder the system
 * still holds does not keep a destroyed service alive.
 */
public class ServiceBinder<T> extends Binder {
	private final WeakReference<T> service;

	public ServiceBinder(T service) {
		this.service = new WeakReference<T>(service);
	}

	public T getService() {
		return service.get();
	}
}
