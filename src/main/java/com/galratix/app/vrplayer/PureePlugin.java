/*
 * Process-wide Puree setup that routes two kinds of JSON log strings to their own outputs. A
 * single eager instance builds both outputs and then a logger whose configuration maps each input
 * class to its output. The static methods either wrap a JSON string in the matching input type and
 * hand it to the logger, or change an output's endpoint.
 */
package com.galratix.app.vrplayer;

import android.content.Context;

import com.cookpad.puree.PureeConfiguration;
import com.cookpad.puree.PureeLogger;

import java.util.concurrent.Executors;

public class PureePlugin {

    /**
     * Built when the class is first used, so CustomUnityPlayerActivity.getContext() must already
     * return a context at that point.
     */
    private static final PureePlugin sharedInstance = new PureePlugin();
    private DmmApiPlayerLog.OutDmmApiPlayerLog outDmmApiPlayerLog;
    private DmmApiLaunchLog.OutDmmApiLaunchLog outDmmApiLaunchLog;
    private PureeLogger logger;

    private PureePlugin() {

        // The outputs must exist before buildConfiguration runs, because it registers these fields
        // by input class.
        outDmmApiPlayerLog = new DmmApiPlayerLog.OutDmmApiPlayerLog();
        outDmmApiLaunchLog = new DmmApiLaunchLog.OutDmmApiLaunchLog();
        logger = buildConfiguration(CustomUnityPlayerActivity.getContext()).createPureeLogger();

    }

    // PlayerLog送信
    public static void EntryPlugin(String jsonStr){

        DmmApiPlayerLog.InputPlayerLog input = new DmmApiPlayerLog.InputPlayerLog(
                jsonStr
        );

        // The logger passes the entry to the output registered for InputPlayerLog.
        sharedInstance.logger.send(input);
    }

    // PlayerLogのURL設定
    public static void SetEndPointPlugin(String endPoint){
        sharedInstance.outDmmApiPlayerLog.SetEndPoint(endPoint);
    }
    // LaunchLog送信
    public static void EntryLaunchLogPlugin(String jsonStr){

        DmmApiLaunchLog.InputLaunchLog input = new DmmApiLaunchLog.InputLaunchLog(
                jsonStr
        );

        sharedInstance.logger.send(input);

    }
    // LaunchLogのURL設定
    public static void SetEndPointLaunchLogPlugin(String endPoint){
        sharedInstance.outDmmApiLaunchLog.SetEndPoint(endPoint);
    }


    public PureeConfiguration buildConfiguration(Context context) {

        PureeConfiguration conf = new PureeConfiguration.Builder(context)
                .pureeSerializer(new StringSerializer())
                .executor(Executors.newScheduledThreadPool(1))
                .register(DmmApiPlayerLog.InputPlayerLog.class, outDmmApiPlayerLog)
                .register(DmmApiLaunchLog.InputLaunchLog.class, outDmmApiLaunchLog)
                .build();
        // Logs the mapping from input classes to outputs.
        conf.printMapping();
        return conf;
    }
}
