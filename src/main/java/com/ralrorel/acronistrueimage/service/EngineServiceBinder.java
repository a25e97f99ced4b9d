package com.ralrorel.acronistrueimage.service;

import android.os.Binder;

/**
 * Hands the bound EngineService to its clients in this process.
 */
public class EngineServiceBinder extends Binder {
    private final EngineService service;

    public EngineServiceBinder(EngineService service) {
        this.service = service;
    }

    public EngineService getService() {
        return service;
    }
}
