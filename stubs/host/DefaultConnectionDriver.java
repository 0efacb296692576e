/*
 * Unlike the host's server-side driver, which returns the connection of the session it runs in,
 * this one opens a new connection to DB_URL on every connect. It also wraps each prepared
 * statement so that executeUpdate queues rows the way Oracle update batching does, with a batch
 * size of 1 by default.
 */
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Stand-in for the host database's own "jdbc:default:connection:" driver, through which a
 * procedure running inside the database reaches it. Here it connects to the project's PostgreSQL
 * database, named by the system property router.db.url, and its prepared statements are
 * OraclePreparedStatements that batch updates. Registered through META-INF/services.
 */
public class DefaultConnectionDriver implements Driver {

    /** The project database. */
    public static final String DB_URL = System.getProperty("router.db.url",
        "jdbc:postgresql://localhost:5432/router?user=router&password=router");

    private static final ClassLoader LOADER = DefaultConnectionDriver.class.getClassLoader();

    static {
        try {
            DriverManager.registerDriver(new DefaultConnectionDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection conn = DriverManager.getConnection(DB_URL);
        return (Connection) Proxy.newProxyInstance(LOADER, new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                Object result = invoke(conn, method, args);
                return method.getName().equals("prepareStatement") ? batching((PreparedStatement) result) : result;
            });
    }

    /** Queues the rows of executeUpdate and sends them every setExecuteBatch rows, 1 by default. */
    private static OraclePreparedStatement batching(PreparedStatement ps) {
        int[] batch = {1, 0}; // execute-batch size, rows queued
        return (OraclePreparedStatement) Proxy.newProxyInstance(LOADER,
            new Class<?>[] {OraclePreparedStatement.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "setExecuteBatch":
                    batch[0] = (Integer) args[0];
                    return null;
                case "sendBatch":
                    return send(ps, batch);
                case "executeUpdate":
                    if (args == null) {
                        ps.addBatch();
                        return ++batch[1] < batch[0] ? 0 : send(ps, batch);
                    }
                }
                return invoke(ps, method, args);
            });
    }

    private static int send(PreparedStatement ps, int[] batch) throws SQLException {
        int count = 0;
        if (batch[1] > 0) {
            for (int rows : ps.executeBatch()) {
                count += rows;
            }
        }
        batch[1] = 0;
        return count;
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:default:connection:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
