/* Replacement for Puree: how an output tells whether an emitted batch went through. */
package com.cookpad.puree.async;

public interface AsyncResult {
    void success();

    void fail();
}
