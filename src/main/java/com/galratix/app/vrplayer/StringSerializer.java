package com.galratix.app.vrplayer;

import com.cookpad.puree.PureeSerializer;

/**
 * Puree stores each log as the text its input already holds (encrypted and Base64-encoded).
 */
public class StringSerializer implements PureeSerializer {
    @Override
    public String serialize(Object log) {
        return ((InputDmmApiLogBase) log).jsonStr;
    }
}
