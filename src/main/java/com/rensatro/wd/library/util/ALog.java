/*
 * A single logger whose settings sit in one Config object. Callers reach it through getInstance,
 * change settings on the Config that init returns, and log through i, w, e or dTag. Each of these
 * calls log, which checks the switches and the priority filter, joins the contents into one
 * message and writes it to logcat.
 */
package com.rensatro.wd.library.util;

import android.content.Context;
import android.util.Log;

/**
 * The shared logger behind Common.log: writes to logcat under the configured tag while the log and
 * console switches are on; a Throwable among the contents is logged with its stack trace.
 */
public class ALog {

    /**
     * Created eagerly, so every caller shares one Config.
     */
    private static final ALog INSTANCE = new ALog();

    private final Config config = new Config();

    public static ALog getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared Config so settings can be chained.
     */
    public Config init(Context context) {
        return config;
    }

    public void i(Object... contents) {
        log(Log.INFO, config.globalTag, contents);
    }

    public void w(Object... contents) {
        log(Log.WARN, config.globalTag, contents);
    }

    public void e(Object... contents) {
        log(Log.ERROR, config.globalTag, contents);
    }

    /**
     * Uses the given tag instead of the global one.
     */
    public void dTag(String tag, Object... contents) {
        log(Log.DEBUG, tag, contents);
    }

    private void log(int priority, String tag, Object... contents) {
        // A message is dropped if either switch is off or if its priority is below the filter. For
        // example, with the filter at Log.WARN, i and dTag print nothing, while w and e still
        // print.
        if (!config.logSwitch || !config.consoleSwitch || priority < config.consoleFilter) return;
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            // Parts are separated by single spaces. For example, i("id", 5, null) prints "id 5
            // null".
            if (sb.length() > 0) sb.append(' ');
            // For a Throwable the full stack trace is printed instead of only its message.
            sb.append(content instanceof Throwable ? Log.getStackTraceString((Throwable) content) : String.valueOf(content));
        }
        Log.println(priority, tag, sb.toString());
    }

    /**
     * Log settings; file output is not kept, so the file, border and stack settings change nothing.
     */
    public static class Config {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag = "ALog";
        /**
         * VERBOSE is the lowest priority, so by default nothing is filtered.
         */
        private int consoleFilter = Log.VERBOSE;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Config setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        public Config setConsoleFilter(int consoleFilter) {
            this.consoleFilter = consoleFilter;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            return this;
        }

        public Config setDir(String dir) {
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            return this;
        }

        public Config setSingleTagSwitch(boolean singleTagSwitch) {
            return this;
        }

        public Config setFileFilter(int fileFilter) {
            return this;
        }

        public Config setStackDeep(int stackDeep) {
            return this;
        }

        public Config setStackOffset(int stackOffset) {
            return this;
        }

        @Override
        public String toString() {
            // Lists only the four settings that change behaviour.
            return "logSwitch: " + logSwitch + ", consoleSwitch: " + consoleSwitch + ", tag: " + globalTag
                    + ", consoleFilter: " + consoleFilter;
        }
    }
}
