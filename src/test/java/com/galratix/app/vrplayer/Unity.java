package com.galratix.app.vrplayer;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What reached Unity: the stand-in's UnitySendMessage lines, as "Object.method(text)". */
final class Unity {
    private Unity() {}

    static List<String> messages() {
        return ShadowLog.getLogsForTag("Unity").stream()
                .map(item -> item.msg.substring("UnitySendMessage ".length()))
                .collect(Collectors.toList());
    }
}
