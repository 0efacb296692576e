package oracle.spatial.router.engine;

/**
 * Thrown by the routing engine when its data cannot be used.
 */
public class RoutingEngineException extends RuntimeException {

    public RoutingEngineException(String message) {
        super(message);
    }
}
