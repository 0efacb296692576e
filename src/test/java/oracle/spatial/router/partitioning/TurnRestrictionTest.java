/*
 * Before each case, loads a small network into restricted_edges, restricted_nodes and edge_part,
 * after truncating all three so that earlier rows add nothing. Each case then runs
 * buildTurnRestrictions in one mode and reads back the turn_restrictions array of each incoming
 * edge, together with the lines of the log file. The connection is closed after each case.
 */
package oracle.spatial.router.partitioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.DefaultConnectionDriver;
import oracle.spatial.router.util.RouterDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs buildTurnRestrictions on the project database as the host does. Incoming edges 1, 2 and 3
 * end heading east at (1,0), where the outgoing edges start.
 */
public class TurnRestrictionTest {

    /**
     * Each case gets a fresh folder, so the log file read by logLines holds only that run's lines.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection conn;
    private String logFileName;

    @Before
    public void loadNetwork() throws Exception {
        conn = new RouterDataSource(DefaultConnectionDriver.DB_URL, null, null).getConnection();
        conn.createStatement().execute("TRUNCATE restricted_nodes, restricted_edges, edge_part");
        // Edges 1, 2 and 3 come in and end at (1,0). Edges 10 to 15 leave from (1,0). The second
        // argument is the divider code that the procedure reads for each edge.
        edge(1, "2", 0, 0, 1, 0);   // inbound only
        edge(2, "0", 0, 0, 1, 0);
        edge(3, "2", 0, 0, 1, 0);   // inbound only
        edge(10, "0", 1, 0, 2, 0);  // straight on: 0 degrees
        edge(11, "1", 1, 0, 1, 1);  // restricted: 90
        edge(12, "1", 1, 0, 1, -1); // restricted: -90
        edge(13, "0", 1, 0, 0, 0);  // U-turn: 180
        edge(14, "A", 1, 0, 2, 1);  // restricted: 45
        edge(15, "1", 1, 0, 3, 0.05); // restricted, nearly straight: 1
        // Each row pairs a list of incoming edge ids with the outgoing edges reachable at that
        // node. Edge 3 reaches only 10 and 12, and neither of them ends up blocked for it in
        // either mode.
        node(new Long[] {1L}, new Long[] {10L, 11L, 12L, 13L, 14L, 15L});
        node(new Long[] {2L}, new Long[] {11L, 12L, 13L});
        node(new Long[] {3L}, new Long[] {10L, 12L});
        // Only edges 1 to 3 get an edge_part row, so they are the only rows that can receive
        // turn_restrictions.
        PreparedStatement ps = conn.prepareStatement("INSERT INTO edge_part (edge_id) VALUES (?)");
        for (long id = 1; id <= 3; id++) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
        logFileName = new File(folder.getRoot(), "turn.log").getPath();
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    @Test
    public void forwardModeBlocksTurnsOntoRestrictedEdges() throws Exception {
        TurnRestriction.buildTurnRestrictions(logFileName, "F");

        // Edge 3 stays null, not an empty array, because no restriction is written for it. U-turn
        // 13 and straight-on 10 are absent in forward mode.
        assertEquals(Arrays.asList("{11,14,15}", "{12}", null), turnRestrictions());
        List<String> info = logLines("INFO");
        // The batch count is 2 because only edges 1 and 2 receive a restriction array. The count
        // covers rows, not individual turns.
        assertEquals(Arrays.asList("INFO: Starting 11g turn restriction generation...",
                                   "INFO:   Successful batch update of 2 turn restrictions."),
                     info.subList(0, 2));
        // The last INFO line carries the elapsed time, so it is matched by pattern rather than by
        // exact text.
        assertTrue(info.get(2), info.get(2).matches("INFO: Turn restriction generation done\\.\\.\\. [0-9.]+ seconds\\."));
        assertEquals(3, info.size());
    }

    @Test
    public void reverseModeBlocksEveryTurnOnTheBlockedSide() throws Exception {
        TurnRestriction.buildTurnRestrictions(logFileName, "reverse");

        // Reverse mode adds U-turn 13 to both edges 1 and 2. Edge 3 still gets nothing.
        assertEquals(Arrays.asList("{11,13,14,15}", "{12,13}", null), turnRestrictions());
    }

    @Test
    public void errorIsLoggedAndThrownAndNothingCommitted() throws Exception {
        // This second node refers to edge 99, which has no restricted_edges row, so the run must
        // fail.
        node(new Long[] {1L}, new Long[] {10L, 99L}); // edge 99 is not in restricted_edges

        assertThrows(RuntimeException.class, () -> TurnRestriction.buildTurnRestrictions(logFileName, "F"));

        // The arrays of edges 1 and 2, which would have been valid, also stay null, so no partial
        // result remains. Only the start INFO line is logged, followed by one ERROR line.
        assertEquals(Arrays.asList(null, null, null), turnRestrictions());
        assertEquals(1, logLines("ERROR").size());
        assertEquals(1, logLines("INFO").size());
    }

    /**
     * Binds the id and the divider, then writes the same segment twice. With i = 0 it fills
     * parameters 3 to 6, and with i = 1 it fills parameters 7 to 10.
     */
    private void edge(long id, String divider, double x1, double y1, double x2, double y2) throws Exception {
        PreparedStatement ps = conn.prepareStatement(
            "INSERT INTO restricted_edges VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setLong(1, id);
        ps.setString(2, divider);
        for (int i = 0; i < 2; i++) {
            ps.setDouble(3 + 4 * i, x1);
            ps.setDouble(4 + 4 * i, y1);
            ps.setDouble(5 + 4 * i, x2);
            ps.setDouble(6 + 4 * i, y2);
        }
        ps.executeUpdate();
    }

    private void node(Long[] inEdges, Long[] outEdges) throws Exception {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO restricted_nodes VALUES (?, ?)");
        // The boxed ids are sent as a numeric array column.
        ps.setArray(1, conn.createArrayOf("numeric", inEdges));
        ps.setArray(2, conn.createArrayOf("numeric", outEdges));
        ps.executeUpdate();
    }

    private List<String> turnRestrictions() throws Exception {
        // The ::text cast turns an array into a literal such as {11,14,15}, while a null column
        // stays null through getString.
        ResultSet rs = conn.createStatement().executeQuery(
            "SELECT turn_restrictions::text FROM edge_part ORDER BY edge_id");
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(rs.getString(1));
        }
        return rows;
    }

    private List<String> logLines(String level) throws Exception {
        // A log line counts for a level only when it starts with that level's name followed by a
        // colon.
        return Files.readAllLines(new File(logFileName).toPath()).stream()
            .filter(line -> line.startsWith(level + ":")).collect(Collectors.toList());
    }
}
