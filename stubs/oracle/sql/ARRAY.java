/*
 * Unlike the vendor ARRAY, which takes any element object and needs the vendor's connection, this
 * one accepts only long[] and builds its array through the given connection's createArrayOf.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stand-in for the vendor JDBC driver's ARRAY: a java.sql.Array of the descriptor's type, made by
 * the connection's own createArrayOf.
 */
public class ARRAY implements Array {
    private final Array array;

    public ARRAY(ArrayDescriptor descriptor, Connection conn, long[] values) throws SQLException {
        Long[] elements = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            elements[i] = values[i];
        }
        array = conn.createArrayOf(descriptor.getBaseTypeName(), elements);
    }

    public String getBaseTypeName() throws SQLException { return array.getBaseTypeName(); }
    public int getBaseType() throws SQLException { return array.getBaseType(); }
    public Object getArray() throws SQLException { return array.getArray(); }
    public Object getArray(Map<String, Class<?>> map) throws SQLException { return array.getArray(map); }
    public Object getArray(long index, int count) throws SQLException { return array.getArray(index, count); }
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException { return array.getArray(index, count, map); }
    public ResultSet getResultSet() throws SQLException { return array.getResultSet(); }
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException { return array.getResultSet(map); }
    public ResultSet getResultSet(long index, int count) throws SQLException { return array.getResultSet(index, count); }
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException { return array.getResultSet(index, count, map); }
    public void free() throws SQLException { array.free(); }

    /** The array literal, which a driver's setArray may bind as text. */
    public String toString() { return array.toString(); }
}
