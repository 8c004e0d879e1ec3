// Stand-in for FastStats' ErrorTracker: writes tracked errors to the plug-in's log and sends nothing.
package me.ItemCap.libs.faststats;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ErrorTracker {
    private Logger logger = Logger.getLogger("FastStats");

    private ErrorTracker() {}

    public static ErrorTracker contextAware() { return new ErrorTracker(); }

    public void useLogger(Logger logger) { this.logger = logger; }

    public void trackError(Throwable error) { logger.log(Level.WARNING, "FastStats tracked error: " + error, error); }
}
