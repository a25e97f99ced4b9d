package com.ralrorel.engine;

import com.ralrorel.acronistrueimage.service.EngineService;

/**
 * Keeps the signed-in account's info, fetched from the engine once signed in.
 */
public class AccountInfoController {
    private final EngineService service;
    private Object accountInfo;

    public AccountInfoController(EngineService service) {
        this.service = service;
    }

    public void initialize() {
        service.fetchAccountInfo(info -> accountInfo = info);
    }

    public Object getAccountInfo() {
        return accountInfo;
    }
}
