/*
 * Groups the launch-log input type with an output type bound to one static client tagged
 * "launchLog.event", which every OutDmmApiLaunchLog shares; type() identifies the output as
 * "out_dmm_api_launch_log".
 */
package com.galratix.app.vrplayer;

import javax.annotation.ParametersAreNonnullByDefault;

public class DmmApiLaunchLog {
    private static final DmmApiClient Client = new DmmApiClient("launchLog.event");

    public static class InputLaunchLog extends InputDmmApiLogBase {
        public InputLaunchLog(String json) {
            super(json);
        }
    }

    @ParametersAreNonnullByDefault
    public static class OutDmmApiLaunchLog extends OutDmmApiLogBase {
        public OutDmmApiLaunchLog() {
            super(Client);
        }

        @Override
        public String type() {
            return "out_dmm_api_launch_log";
        }
    }
}
