package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the vendor JDBC driver's ArrayDescriptor: names the element type of a database
 * array type. MDSYS.NUM_ARRAY, an array of numbers, is the one type known here.
 */
public class ArrayDescriptor {
    private final String baseTypeName;

    private ArrayDescriptor(String baseTypeName) {
        this.baseTypeName = baseTypeName;
    }

    public static ArrayDescriptor createDescriptor(String typeName, Connection conn) throws SQLException {
        if (!typeName.equalsIgnoreCase("MDSYS.NUM_ARRAY")) {
            throw new SQLException("unknown array type " + typeName);
        }
        return new ArrayDescriptor("numeric");
    }

    String getBaseTypeName() {
        return baseTypeName;
    }
}
