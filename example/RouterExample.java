import oracle.spatial.router.partitioning.TurnRestriction;

/**
 * Does the host database's part: runs the turn restriction procedure on the project database
 * (see stubs/host/DefaultConnectionDriver.java).
 *
 * Usage: RouterExample logFileName mode
 */
public class RouterExample {

    public static void main(String[] args) {
        TurnRestriction.buildTurnRestrictions(args[0], args[1]);
    }
}
