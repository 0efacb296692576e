package oracle.spatial.router.partitioning;

/**
 * Measures the time taken by a build step. It starts when it is created.
 */
public class GraphTimer {

    private final long startTime = System.currentTimeMillis();

    /**
     * Returns the seconds elapsed since this timer was created.
     */
    public double duration() {
	return (System.currentTimeMillis() - startTime) / 1000.0;
    }
}
