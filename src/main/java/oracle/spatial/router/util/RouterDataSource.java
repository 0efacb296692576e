package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to the router's database, named by a JDBC URL.
 */
public class RouterDataSource {
    private String url;
    private String user;
    private String password;

    /**
     * user and password may be null when the URL carries them.
     */
    public RouterDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Opens a new connection; the caller closes it.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
