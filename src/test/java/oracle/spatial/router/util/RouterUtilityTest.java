/*
 * Runs RouterUtility against the project database. It covers unit conversion to meters and
 * seconds, batched writing of a route's edge ids into route_edges, and the close helpers for each
 * JDBC type, null included.
 */
package oracle.spatial.router.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import host.DefaultConnectionDriver;
import oracle.spatial.network.ds.DbConnection;
import org.junit.Test;

public class RouterUtilityTest {

    private final RouterDataSource dataSource = new RouterDataSource(DefaultConnectionDriver.DB_URL, null, null);

    @Test
    public void convertDistanceToMeters() {
        // Unit names match regardless of case, and KM is accepted as well as kilometer. For
        // example, 2 miles times 1609.344 gives 3218.688, and 10 feet times 0.3048 gives 3.048.
        assertEquals(2500.0, RouterUtility.convertDistance("kilometer", 2.5), 1e-9);
        assertEquals(2500.0, RouterUtility.convertDistance("KM", 2.5), 1e-9);
        assertEquals(3218.688, RouterUtility.convertDistance("Mile", 2), 1e-9);
        assertEquals(3.048, RouterUtility.convertDistance("feet", 10), 1e-9);
        assertEquals(12.0, RouterUtility.convertDistance("METER", 12), 1e-9);
        // Yard is not a listed unit, so its value is returned unchanged and 12 stays 12.
        assertEquals(12.0, RouterUtility.convertDistance("yard", 12), 1e-9);
    }

    @Test
    public void convertTimeToSeconds() {
        assertEquals(5400.0, RouterUtility.convertTime("HOUR", 1.5), 1e-9);
        assertEquals(90.0, RouterUtility.convertTime("minute", 1.5), 1e-9);
        assertEquals(1.5, RouterUtility.convertTime("Second", 1.5), 1e-9);
        // Hour multiplies by 3600 and minute by 60. Day is not listed, so 1.5 is returned as it
        // is.
        assertEquals(1.5, RouterUtility.convertTime("day", 1.5), 1e-9);
    }

    @Test
    public void writeRouteEdgeIdsWritesEveryRowInOrder() throws Exception {
        long[] edgeIds = new long[2500]; // two full batches of 1001 rows and the rest
        for (int i = 0; i < edgeIds.length; i++) {
            // The ids fall in steps of 3 from 90000, so reading the rows back by seq_num shows the
            // input order was kept rather than the rows being sorted by id.
            edgeIds[i] = 90000 - 3 * i;
        }
        try (Connection conn = dataSource.getConnection()) {
            // Clearing route 7 first makes the row count below exact on every run.
            PreparedStatement ps = conn.prepareStatement("DELETE FROM route_edges WHERE route_id = ?");
            ps.setInt(1, 7);
            ps.executeUpdate();
            RouterUtility.writeRouteEdgeIds(conn, "route_edges", 7, edgeIds, "TRUCK");
        }

        // The rows are read on a new connection. This shows every batch, including the last short
        // one, was actually sent and not just queued.
        try (Connection conn = dataSource.getConnection()) {
            PreparedStatement ps = conn.prepareStatement(
                "SELECT seq_num, edge_id, router_type FROM route_edges WHERE route_id = ? ORDER BY seq_num");
            ps.setInt(1, 7);
            ResultSet rs = ps.executeQuery();
            int rows = 0;
            for (; rs.next(); rows++) {
                // seq_num starts at 0 and equals each edge's position in the input array.
                assertEquals(rows, rs.getInt(1));
                assertEquals(edgeIds[rows], rs.getLong(2));
                assertEquals("TRUCK", rs.getString(3));
            }
            assertEquals(edgeIds.length, rows);
        }
    }

    @Test
    public void writeRouteEdgeIdsThrowsOnLostConnection() throws Exception {
        Connection conn = dataSource.getConnection();
        conn.close();

        // The closed connection makes the write fail, and the failure must surface unchecked as a
        // RuntimeException, not as an SQLException.
        assertThrows(RuntimeException.class,
            () -> RouterUtility.writeRouteEdgeIds(conn, "route_edges", 7, new long[] {1, 2}, "TRUCK"));
    }

    @Test
    public void closeHelpersCloseWhatIsOpenAndIgnoreNull() throws Exception {
        Connection conn = dataSource.getConnection();
        Statement st = conn.createStatement();
        PreparedStatement ps = conn.prepareStatement("SELECT 1");
        ResultSet rs = st.executeQuery("SELECT 1");

        RouterUtility.closeResultSet(rs);
        RouterUtility.closeStatement(st);
        RouterUtility.closeStatement(ps);
        RouterUtility.closeConnection(conn);
        assertTrue(rs.isClosed() && st.isClosed() && ps.isClosed() && conn.isClosed());

        // Each null must return quietly. The casts select each overload, including the
        // DbConnection one.
        RouterUtility.closeResultSet(null);
        RouterUtility.closeStatement((Statement) null);
        RouterUtility.closeStatement((PreparedStatement) null);
        RouterUtility.closeConnection((Connection) null);
        RouterUtility.closeConnection((DbConnection) null);
    }
}
