package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.network.ds.DbConnection;
import oracle.spatial.util.Logger;

/**
 * Router Utility class provides some utility<br>
 * methods used by Oracle Spatial Router.
 *
*/

public class RouterUtility {
    private static Logger log = Logger.getLogger("oracle.spatial.router.util.RouterUtility");

    /**
     * Close a database connection (i.e., java.sql.Connection)
     * @param conn A database connection
     */
    public static void closeConnection(Connection conn) {
	// These close helpers ignore null and swallow any exception from close, so a call in a finally
	// block cannot hide an earlier exception.
	try {
	    if (conn != null) {conn.close();}
	} catch (Exception ignore) { }
    }

    /**
     * Close a database connection (i.e., DbConnection) to the
     * database.
     * @param dbc A database connection
     */
    public static void closeConnection(DbConnection dbc) {
	try {
	    if (dbc != null) {dbc.close();}
	} catch (Exception ignore) { }
    }

    /**
     * Closes a database ResultSet.
     * @param rs A ResultSet object
     */
    public static void closeResultSet(ResultSet rs)
    {
		try {
			if(rs != null) rs.close();
		} catch (Exception ignore) { }
    }

    /**
     * Close a database statement (i.e., PreparedStatement)
     * @param st A database statement
     */
    public static void closeStatement(PreparedStatement st) {
	try {
	    if (st != null) {st.close();}
	} catch (Exception ignore) { }
    }

    /**
     * Close a database statement (i.e., Statement)
     * @param st A database statement
     */
    public static void closeStatement(Statement st) {
	try {
	    if (st != null) {st.close();}
	} catch (Exception ignore) { }
    }

    /** Convert a distance value from a distance unit to a common
     * internal distance unit (meters) for distance comparison during
     * navigation.*/
    public static double convertDistance(String unit, double vmeasure) {
	// Matching ignores case. An unknown unit is taken as meters and returned unchanged after a
	// warning. Example: 2 miles gives 3218.688. A null unit throws.
	double retVal = vmeasure;
        
	if(unit.equalsIgnoreCase("kilometer") ||
           unit.equalsIgnoreCase("km")){
            retVal = vmeasure * 1000.0;
	} else if (unit.equalsIgnoreCase("mile")){
            retVal = vmeasure * 1609.344;
	} else if (unit.equalsIgnoreCase("feet")){
            retVal = vmeasure * 0.3048;
        }else if (!unit.equalsIgnoreCase("meter")){
            log.warn("Invalid distance unit found, using meter");
        }
        
        return retVal;
    }

    /** Convert a time value from a time unit to a common internal time
     * unit (seconds) for time comparison during navigation.*/
    public static double convertTime(String unit, double vmeasure) {
	// Example: 1.5 hours gives 5400 seconds. An unknown unit is taken as seconds.
	double retVal = vmeasure;
	
	if(unit.equalsIgnoreCase("hour")) {
            retVal = vmeasure * 3600.0;
	} else if(unit.equalsIgnoreCase("minute")) {
            retVal = vmeasure * 60.0;
	} else if (!unit.equalsIgnoreCase("second")){
            log.warn("Invalid time unit found, using second");
        }
	
        return retVal;
    }

    /**
     * seq_num is the array index, starting at 0. tab_name is put into the SQL text as given.
     * An exception is printed, the batch not yet committed is rolled back, auto-commit is restored
     * and the caller gets the exception.
     */
    public static void writeRouteEdgeIds(Connection conn, String tab_name, int rid, long[] r_edges, String rtr_type)  {
        String SQL_INSERT_ROUTE_EDGE_ID = "INSERT INTO " + tab_name + " (route_id, seq_num, edge_id, router_type)  VALUES (?,?,?, ?)";
        final int BATCH_SIZE = 1000;
        int batchCount = 0;
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement(SQL_INSERT_ROUTE_EDGE_ID);

            for (int i=0; i < r_edges.length; i++) {

                stmt.setInt(1, rid);
                stmt.setInt(2, i);
                stmt.setLong(3, r_edges[i]);
                stmt.setString(4,rtr_type);

                stmt.addBatch();
                batchCount++;

                // The batch runs once the count reaches 1001, so each full batch holds 1001 rows.
                // Each batch is committed on its own, so a later failure leaves earlier rows
                // committed.
                if (batchCount > BATCH_SIZE) {
                    stmt.executeBatch();
                    conn.setAutoCommit(false);
                    conn.commit();
                    batchCount = 0;
                }
            }
            // execute the rest, in case batchCount < BATCH_SIZE
            stmt.executeBatch();

            conn.setAutoCommit(false);
            // commit the rest, in case batchCount < BATCH_SIZE
            conn.commit();
            conn.setAutoCommit(true);

            stmt.close();
        }
        catch( Exception ex ){
            ex.printStackTrace();
            try {
                conn.rollback();
                conn.setAutoCommit(true);
            } catch (Exception ignore) { }
            throw new RuntimeException(ex);
        }
        finally {
            closeStatement(stmt);
        }
    }

}
