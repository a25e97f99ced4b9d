package com.ralrorel.restore;

/**
 * The restore link of the screens that implement Restorable rather than RestoreCallback: a
 * request reaches the Restorable's restore().
 */
public class RestoreHandler extends RestoreController {

    public RestoreHandler(Restorable restorable) {
        super(restorable::restore);
    }
}
