// Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer.logstats.StatsLogReport): only
// the log listener type the app registers. The stand-in streamer writes no statistics logs.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
