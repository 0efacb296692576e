import java.sql.Connection;

import host.DefaultConnectionDriver;
import oracle.spatial.router.partitioning.TurnRestriction;
import oracle.spatial.router.util.RouterDataSource;
import oracle.spatial.router.util.RouterUtility;
import oracle.spatial.router.util.RouterVersion;

/**
 * Does the host database's part: runs the turn restriction procedure on the project database
 * (see stubs/host/DefaultConnectionDriver.java). Then checks the data version and writes the edge
 * ids of one route into route_edges.
 *
 * Usage: RouterExample logFileName mode routeId routerType edgeId...
 */
public class RouterExample {

    public static void main(String[] args) throws Exception {
        TurnRestriction.buildTurnRestrictions(args[0], args[1]);

        RouterDataSource dataSource = new RouterDataSource(DefaultConnectionDriver.DB_URL, null, null);
        RouterVersion version = new RouterVersion(dataSource);
        System.out.println("Router version: " + RouterVersion.getRouterVersion());
        System.out.println("Data version: " + RouterVersion.getRouterDataVersion() + (version.is10g() ? " (10g)" : ""));

        long[] edgeIds = new long[args.length - 4];
        for (int i = 0; i < edgeIds.length; i++) {
            edgeIds[i] = Long.parseLong(args[4 + i]);
        }
        Connection conn = dataSource.getConnection();
        RouterUtility.writeRouteEdgeIds(conn, "route_edges", Integer.parseInt(args[2]), edgeIds, args[3]);
        RouterUtility.closeConnection(conn);
    }
}
