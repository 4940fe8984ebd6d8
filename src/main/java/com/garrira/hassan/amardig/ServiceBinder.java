package com.garrira.hassan.amardig;

import android.app.Service;
import android.os.Binder;

/**
 * Returned by a service's onBind; hands the service itself to the caller that bound to it.
 */
public class ServiceBinder<T extends Service> extends Binder {
    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
