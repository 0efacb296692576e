/*
 * Determines which data version the routing data carries and exposes it alongside a fixed router
 * version. The constructor reads the SDO_ROUTER_DATA_VERSION table through a connection from the
 * given data source and maps its major number to a normalised value in the static dataVersion. It
 * throws RoutingEngineException when that major is unsupported or the table holds more than one
 * row. Because dataVersion is static, the latest construction decides what getRouterDataVersion
 * and is10g report for every instance; if the table is absent, the default 10.2.0.4.0 stays.
 */
package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.router.engine.RoutingEngineException;

/**
 * This class maintains the data version.
*/
public class RouterVersion {
	
	/**
	 * This sets the router version
	 */
	private static String routerVersion = "23.0.0.0.0";
	
	/**
     * This sets the default/minimum required data version value.
     */
	private static String dataVersion = "10.2.0.4.0";

    public RouterVersion(RouterDataSource routerDataSource){    
      String errMsg=null;
      Connection conn = null;
      Statement stmt = null;
      ResultSet  rs = null;
      try{  
        conn = routerDataSource.getConnection(); 
        
        String findTable = "SELECT COUNT(*) FROM TAB "+
                            "where TNAME='SDO_ROUTER_DATA_VERSION'";
        
        stmt = conn.createStatement();
        rs = stmt.executeQuery(findTable);
        
        // COUNT(*) always yields one row; a count of 0 means no table of that name is in the
        // schema, so the default version is kept.
        if(rs.next()){
          if(rs.getInt(1)>0){
            String getVersion = "SELECT data_version FROM SDO_ROUTER_DATA_VERSION";
            // Executing a second query on the same Statement closes the first ResultSet, so rs can
            // be reused here.
            rs = stmt.executeQuery(getVersion);
            // An empty table falls back to 10.2.0.4.0, which maps to 10.0.0.0.0 below.
            String version="10.2.0.4.0";
            if(rs.next()){
              version=rs.getString(1);
            }
            // The major number is the text before the first dot, so 19.3.0.0.0 gives 19; a version
            // with no dot, or a null value, throws here, and the empty catch below takes it,
            // leaving errMsg unset.
            String firstDotVerOnly = version.substring(0,version.indexOf("."));
            if (firstDotVerOnly.compareTo("23") == 0) dataVersion = "23.0.0.0.0";
            if (firstDotVerOnly.compareTo("21") == 0) dataVersion = "21.0.0.0.0";
            if (firstDotVerOnly.compareTo("20") == 0) dataVersion = "20.0.0.0.0";
            if (firstDotVerOnly.compareTo("19") == 0) dataVersion = "19.0.0.0.0";
            if (firstDotVerOnly.compareTo("18") == 0) dataVersion = "18.0.0.0.0";
            if (firstDotVerOnly.compareTo("12") == 0) dataVersion = "12.0.0.0.0";
            if (firstDotVerOnly.compareTo("11") == 0) dataVersion = "11.0.0.0.0";
            if (firstDotVerOnly.compareTo("10") == 0) dataVersion = "10.0.0.0.0";

            if (firstDotVerOnly.compareTo("23") == 0 ||
                firstDotVerOnly.compareTo("21") == 0 ||
                firstDotVerOnly.compareTo("20") == 0 ||
                firstDotVerOnly.compareTo("19") == 0 ||
                firstDotVerOnly.compareTo("18") == 0 ||
                firstDotVerOnly.compareTo("12") == 0 ||
                firstDotVerOnly.compareTo("11") == 0 ||
                firstDotVerOnly.compareTo("10") == 0) {
              //Version ok
            }
            else{
              errMsg = "unsupported data version "+ firstDotVerOnly;
            }
      
            // A second row is reported only when the first row's major was accepted.
            if(rs.next() && errMsg == null){
              errMsg = "muliple data versions found";
            }
          }
        }
      }
      catch (Exception ex){
      }
      finally{
          RouterUtility.closeResultSet(rs);
          RouterUtility.closeStatement(stmt);
          RouterUtility.closeConnection(conn);
      }   
      
      if (errMsg != null){
        throw new RoutingEngineException("[REE-0140: Routerserver data version table corrupted: "+ errMsg);
      }
    }

	/**
     * Returns the Spatial Router version
     * @return String
     */
    public static String getRouterVersion() {
        return routerVersion;
    }
    
    /**
    * Returns the data version
    * @return String
    */
    public static String getRouterDataVersion() {
        return dataVersion;
    }
    
    /**
    * Returns if the data version is 10g
    * @return boolean value. true if 10g, otherwise it is false
    */
    public boolean is10g() {
        // With the default 10.2.0.4.0 this compares 10 and returns true.
        String firstDotVerOnly = dataVersion.substring(0,dataVersion.indexOf("."));
        if (firstDotVerOnly.compareTo("10") == 0) {
          return true;
        } else {
          return false;
        }
    }
}
