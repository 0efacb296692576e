package oracle.spatial.network.ds;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the network library's DbConnection: wraps a java.sql.Connection.
 */
public class DbConnection {
    private final Connection connection;

    public DbConnection(Connection connection) {
        this.connection = connection;
    }

    public void close() throws SQLException {
        connection.close();
    }
}
