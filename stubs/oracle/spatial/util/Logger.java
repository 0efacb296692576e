package oracle.spatial.util;

/**
 * Stand-in for the spatial library's Logger: hands each message on to java.util.logging.
 */
public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    public void warn(String message) {
        logger.warning(message);
    }
}
