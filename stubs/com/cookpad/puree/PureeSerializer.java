/* Replacement for Puree (cookpad, not served by any registry here): turns a log object into text. */
package com.cookpad.puree;

public interface PureeSerializer {
    String serialize(Object log);
}
