package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the vendor JDBC driver's prepared statement with update batching. After
 * setExecuteBatch(n), executeUpdate queues its row and the queue is sent each time it holds n
 * rows; sendBatch sends the rest. host.DefaultConnectionDriver hands out statements that do this.
 */
public interface OraclePreparedStatement extends PreparedStatement {

    void setExecuteBatch(int batchValue) throws SQLException;

    int sendBatch() throws SQLException;
}
