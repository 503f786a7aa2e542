/*
 * Pairs an input type with an output type for player events; every OutDmmApiPlayerLog shares one
 * client tagged "playerLog.event" and reports the type "out_dmm_api".
 */
package com.galratix.app.vrplayer;

import javax.annotation.ParametersAreNonnullByDefault;

public class DmmApiPlayerLog {
    private static final DmmApiClient Client = new DmmApiClient("playerLog.event");

    public static class InputPlayerLog extends InputDmmApiLogBase {
        public InputPlayerLog(String json) {
            super(json);
        }
    }

    @ParametersAreNonnullByDefault
    public static class OutDmmApiPlayerLog extends OutDmmApiLogBase {
        public OutDmmApiPlayerLog() {
            super(Client);
        }

        @Override
        public String type() {
            return "out_dmm_api";
        }
    }
}
