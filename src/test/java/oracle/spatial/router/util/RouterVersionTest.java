/*
 * Checks how RouterVersion reads sdo_router_data_version, in three cases: the table is missing, it
 * holds one accepted row, or it holds rows that are rejected.
 */
package oracle.spatial.router.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import host.DefaultConnectionDriver;
import oracle.spatial.router.engine.RoutingEngineException;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The data version is static: the cases run in name order, the default first, and each checks
 * what it set.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouterVersionTest {

    private final RouterDataSource dataSource = new RouterDataSource(DefaultConnectionDriver.DB_URL, null, null);

    @Test
    public void versionTableSetsDataVersion() throws Exception {
        try (Connection conn = dataSource.getConnection()) {
            // Renaming the table away makes it look missing, and the constructor then falls back
            // to 10.2.0.4.0. The finally block renames it back so that later cases find it again.
            conn.createStatement().execute("ALTER TABLE sdo_router_data_version RENAME TO data_version_aside");
            try {
                new RouterVersion(dataSource);
                assertEquals("10.2.0.4.0", RouterVersion.getRouterDataVersion());
            } finally {
                conn.createStatement().execute("ALTER TABLE data_version_aside RENAME TO sdo_router_data_version");
            }
        }

        assertFalse(versionOf("19.3.0.0.0").is10g());
        // Only the major number is kept and the other parts are zeroed. 19.3.0.0.0 becomes
        // 19.0.0.0.0 and is not 10g, while 10.2.0.4.0 becomes 10.0.0.0.0 and is 10g.
        assertEquals("19.0.0.0.0", RouterVersion.getRouterDataVersion());
        assertTrue(versionOf("10.2.0.4.0").is10g());
        assertEquals("10.0.0.0.0", RouterVersion.getRouterDataVersion());
    }

    @Test
    public void versionTableWithBadRowsThrows() throws Exception {
        // A major version below 10 is rejected with REE-0140 and names the number it found.
        RoutingEngineException e = assertThrows(RoutingEngineException.class, () -> versionOf("9.2.0.4.0"));
        assertEquals("[REE-0140: Routerserver data version table corrupted: unsupported data version 9", e.getMessage());

        // Two rows are rejected even though each version alone would be accepted.
        e = assertThrows(RoutingEngineException.class, () -> versionOf("19.3.0.0.0", "18.1.0.0.0"));
        assertEquals("[REE-0140: Routerserver data version table corrupted: muliple data versions found", e.getMessage());
    }

    /**
     * Replaces the whole table with the given rows on one connection, then builds the
     * RouterVersion, which reads through the data source.
     */
    private RouterVersion versionOf(String... rows) throws Exception {
        try (Connection conn = dataSource.getConnection()) {
            conn.createStatement().execute("DELETE FROM sdo_router_data_version");
            PreparedStatement ps = conn.prepareStatement("INSERT INTO sdo_router_data_version VALUES (?)");
            for (String row : rows) {
                ps.setString(1, row);
                ps.executeUpdate();
            }
        }
        return new RouterVersion(dataSource);
    }
}
