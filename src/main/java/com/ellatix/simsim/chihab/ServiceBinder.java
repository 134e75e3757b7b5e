/*
 * A client bound in the same process casts the binder it receives to this type and calls
 * getService to reach the service object directly.
 */
package com.ellatix.simsim.chihab;

import android.os.Binder;

// Binder handed to the clients of a local service; getService returns the service itself
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(final T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
