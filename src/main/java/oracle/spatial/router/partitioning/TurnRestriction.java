package oracle.spatial.router.partitioning;

import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.router.util.RouterUtility;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Builds turn restrictions at restricted nodes. For each incoming edge it stores the ids of the
 * blocked outgoing edges in edge_part.turn_restrictions.
 */
public class TurnRestriction {

    private final static int UPD_BATCH_SIZE = 25000;

    /**
     * Shared by all calls. logMessage writes to it, so it must be opened before anything is
     * logged.
     */
    static private FileWriter logFile = null;

    /**
     * An outgoing edge at one node. valid is set false when the turn onto it is blocked.
     */
    static private class outEdge {
	long edgeID;
	boolean restricted;
	float sourceX;
	float sourceY;
	float targetX;
	float targetY;

	/**
	 * The rounded turn angle in degrees, kept in the range (-180, 180]. getAngle widens it to
	 * double.
	 */
	long angle;
	boolean valid;
	
	public outEdge(long edgeID,
		       boolean restricted,
		       float sourceX,
		       float sourceY,
		       float targetX,
		       float targetY) {
	    this.edgeID   = edgeID;
	    this.restricted = restricted;
	    this.sourceX  = sourceX;
	    this.sourceY  = sourceY;
	    this.targetX  = targetX;
	    this.targetY  = targetY;

	    this.angle = 0;
	    this.valid = true;
	}
	
	public long getEdgeID() {return(edgeID);}
	public boolean getRestricted() {return(restricted);}
	public float getSourceX() {return(sourceX);}
	public float getSourceY() {return(sourceY);}
	public float getTargetX() {return(targetX);}
	public float getTargetY() {return(targetY);}
	public double getAngle() {return(angle);}
	public boolean getValid() {return(valid);}

	public void setAngle(long angle) {this.angle = angle;}
	public void setValid(boolean valid) {this.valid = valid;}
    }

    /* This procedure generates the turn restrictions for the restricted
       nodes and stores the blocked outgoing edges of each incoming edge
       in edge_part. A mode starting with 'R' blocks turns in reverse mode.
      */
    public static void buildTurnRestrictions(String logFileName, String mode) {
	GraphTimer gtimer = new GraphTimer();

	Connection dbconn = null;
	PreparedStatement ps = null;
	Statement gstmt1   = null;
	Statement gstmt2   = null;
	ResultSet nodes = null;
	ResultSet rs = null;
	String query = null;

	int edgeCount = 0;
	int outEdgeCount = 0;
	int i;
	boolean iscurrentNodeRestricted = false;

	query =
	    "SELECT /*+ PARALLEL(restricted_nodes) */ inedges, outedges " +
    	    "FROM restricted_nodes";

	// Figure out which mode of operation.
	boolean reverse = false;
	// Only the first character counts, ignoring case. A null or empty mode throws here, before the
	// try block, so nothing is logged.
	if (mode.toUpperCase().charAt(0) == 'R') {
	    reverse = true;
	}

	try {
	    logFile = new FileWriter(logFileName, true);

	    logInfoMessage("Starting 11g turn restriction generation...");
	    
	    dbconn = DriverManager.getConnection("jdbc:default:connection:");

	    ArrayDescriptor     numInArrayDescrip  =
		ArrayDescriptor.createDescriptor("MDSYS.NUM_ARRAY",dbconn);

	    // With the execute-batch size set below, executeUpdate queues rows and the driver sends
	    // them every UPD_BATCH_SIZE rows. sendBatch after the loop sends the rest.
	    ps = dbconn.prepareStatement(
	        "UPDATE /*+ NO_PARALLEL(edge_part) */ edge_part " +
		"SET turn_restrictions=? WHERE edge_id=?");
	    gstmt1 = dbconn.createStatement();
	    nodes = gstmt1.executeQuery(query);

	    // Setup for batch update.
	    ((OraclePreparedStatement) ps).setExecuteBatch(UPD_BATCH_SIZE);
	    // Updates become permanent only at the commit after the loop.
	    dbconn.setAutoCommit(false);

	    while(nodes.next()) {
		String query2;
		Array inEdges = nodes.getArray(1);
		Array outEdges = nodes.getArray(2);
		iscurrentNodeRestricted = false;
		outEdgeCount = 0;
        
		BigDecimal allout[] = (BigDecimal[]) outEdges.getArray();
		// A node with no outgoing edges yields no restrictions.
		if (allout.length == 0) continue;
		outEdge allouts[] = new outEdge[allout.length];
		StringBuffer sbuff = new StringBuffer("SELECT edge_id, divider, startx1, starty1, startx2, starty2 FROM restricted_edges WHERE edge_id in (");
		for (i=0; i<allout.length; i++) {
		    if (i>0) sbuff.append(", ");
		    sbuff.append(allout[i].longValue());
		}
		sbuff.append(") ORDER BY edge_id");
		query2 = sbuff.toString();

		// Retrieve the start coordinates of all outgoing edges.
		gstmt2 = dbconn.createStatement();
		rs  = gstmt2.executeQuery(query2);
		while(rs.next()) {
		    // A divider of '1' or 'A' marks the outgoing edge as restricted. 'A' also counts as
		    // inbound-only on the incoming side.
		    allouts[outEdgeCount++] = new outEdge(rs.getLong(1),
                                           rs.getString(2).charAt(0) == '1' ||
					   rs.getString(2).charAt(0) == 'A',
					   rs.getFloat(3),
					   rs.getFloat(4),
					   rs.getFloat(5),
					   rs.getFloat(6));
		    // The node counts as restricted once any of its outgoing edges is restricted.
		    if (iscurrentNodeRestricted == false && allouts[outEdgeCount-1].getRestricted()) {
			iscurrentNodeRestricted = true;
		    }
		}
		gstmt2.close();

		// Get all of the incoming edges from the restricted nodes
		// table and process against all outgoing edges.
		BigDecimal allin[] = (BigDecimal[]) inEdges.getArray();
		if (allin.length == 0) continue;
		sbuff = new StringBuffer("SELECT edge_id, divider, endx1, endy1, endx2, endy2 FROM restricted_edges WHERE edge_id in (");
		for (i=0; i<allin.length; i++) {
		    if (i>0) sbuff.append(", ");
		    sbuff.append(allin[i].longValue());
		}

		sbuff.append(")");
		query2 = sbuff.toString();
		gstmt2 = dbconn.createStatement();
		rs = gstmt2.executeQuery(query2);
		while(rs.next()) {
		    long incomingEdgeID = rs.getLong(1); 
		    // A divider of '2' or 'A' means inbound only.
		    boolean inboundOnly = rs.getString(2).charAt(0) == '2' ||
				 	  rs.getString(2).charAt(0) == 'A';

		    // Only inbound edges are processed, unless the node has
		    // a restricted outgoing edge.
		    if (inboundOnly || iscurrentNodeRestricted) {
			long turnRests[] = 
			    computeRestrictions(inboundOnly,
						reverse,
					    	allouts,
					    	rs.getFloat(3),
					    	rs.getFloat(4),
					    	rs.getFloat(5),
					    	rs.getFloat(6));

			// null means no turn is blocked, and that edge's row is left unchanged.
			if (turnRests != null) {
			    ps.setArray(1, new ARRAY(numInArrayDescrip,
							   dbconn,
							   turnRests));
			    ps.setLong(2,incomingEdgeID);
			    ps.executeUpdate();
			    edgeCount++;
			}
		    }
		}
		gstmt2.close();

		// This only paces the progress log, because the driver flushes the batch itself. The count
		// resets after each message.
		if (edgeCount > UPD_BATCH_SIZE) {
		    logInfoMessage("  Successful batch update of " + edgeCount +
				   " turn restrictions.");
		    edgeCount = 0;
		}
	    }

	    ((OraclePreparedStatement) ps).sendBatch();

	    if (edgeCount > 0) {
		logInfoMessage("  Successful batch update of " + edgeCount +
				   " turn restrictions.");
		edgeCount = 0;
	    }

	    dbconn.commit();

	    logInfoMessage("Turn restriction generation done... " +
				gtimer.duration() + " seconds.");

	    logFile.close();
	}
	catch(Exception e) {
	    // The error is logged and printed, the pending updates are rolled back and the caller
	    // gets the error.
	    logErrorMessage();
	    e.printStackTrace();
	    try {
		if (dbconn != null) {dbconn.rollback();}
	    } catch (Exception ignore) { }
	    throw new RuntimeException(e);
	}
	finally {
	    try {
		logFile.close();
	    } catch (Exception ignore) { }
	    RouterUtility.closeResultSet(rs);
	    RouterUtility.closeStatement(gstmt2);
	    RouterUtility.closeResultSet(nodes);
 	    RouterUtility.closeStatement(gstmt1);
	    RouterUtility.closeStatement(ps);
 	    RouterUtility.closeConnection(dbconn);
	}
    }
    
    
    /**
     * Returns the ids of the blocked outgoing edges in outedges order, or null if none is blocked.
     * Outgoing edges are measured from their start points and the incoming edge toward its end.
     */
    private static long[] computeRestrictions(boolean inboundOnly,
					      boolean reverse,
					      outEdge outedges[],
					      float sourcex1,
					      float sourcey1,
					      float targetx1,
					      float targety1) {
	int numrest = 0;
	double run1, rise1;
	boolean ishard = false;
	long turnRestrictions[] = null;
	double vert1Angle, vert2Angle;

	for (int i=0; i<outedges.length; i++) {
	    // Calculate the edge1 and edge2 angles off of the horizontal axis
	    run1 = (targetx1 - sourcex1);
	    rise1 = (targety1 - sourcey1);
	    vert1Angle = Math.atan2(outedges[i].getTargetY() -
			       outedges[i].getSourceY(),
			       outedges[i].getTargetX() -
			       outedges[i].getSourceX());
	    vert2Angle = Math.atan2(rise1, run1);

	    // Angle between the two edges in degrees
	    long actualAngle = Math.round((vert1Angle - vert2Angle)*180/Math.PI);

	    // Normalize the angle to be in the range of -180 to +180
	    // degrees. 0 is straight, 180 is a U turn.
	    if (actualAngle <= -180) {actualAngle += 360;}
	    // Example: 170 - (-170) = 340 becomes -20.
	    if (actualAngle > 180) {actualAngle -= 360;}

	    // The orientation of the incoming edge determines which side
	    // of the turn is blocked.
	    boolean isBlocked;

	    // With inboundOnly, angles of 45 or more are blocked. Otherwise angles of -45 or less are
	    // blocked, plus an exact U-turn of 180.
	    if (inboundOnly) {isBlocked =  (actualAngle >= 45);}
	    else {isBlocked = 
		    ((actualAngle <= -45) || (actualAngle == 180));}
	    outedges[i].setValid(true);
	    outedges[i].setAngle(actualAngle);
	    // A blocked angle invalidates the edge only in reverse mode or when the outgoing edge is
	    // itself restricted.
	    if (isBlocked &&
		(reverse || outedges[i].getRestricted())) {
		outedges[i].setValid(false);
		// A U-turn is never marked hard, even onto a restricted edge.
		if (outedges[i].getRestricted() && actualAngle != 180) {
		    ishard = true;
		}
		numrest++;
	    }
	}

	if (ishard) {
	    // Also block restricted edges that are nearly straight, which the loop above never blocks.
	    for (int i=0; i<outedges.length; i++) {
		if (outedges[i].getRestricted()) {
		    if (outedges[i].getAngle() > -5 && 
			outedges[i].getAngle() < 5) {
			outedges[i].setValid(false);
			numrest++;
		    }
		}
	    }
	}

 	// numrest sizes the array, so it must equal the number of edges with valid false.
 	if (numrest > 0) {
 	    turnRestrictions = new long[numrest];
 	    numrest = 0;

 	    for (int i=0; i<outedges.length; i++) {
 		if (!outedges[i].getValid()) {
 		    turnRestrictions[numrest++] = outedges[i].getEdgeID();
 		}
 	    }
 	}

	return(turnRestrictions);
    }    

    private static void logErrorMessage() {
	logMessage("ERROR: **** Exception thrown processing turn restrictions: See stack trace in the trace files.\n");
    }

     private static void logInfoMessage(String message) {
 	logMessage("INFO: " + message + "\n");
     }

    /**
     * Each message is preceded by a timestamp line. Write failures, including a null logFile, are
     * printed and swallowed.
     */
    private static void logMessage(String message) {
	try {
	    logFile.write(new Date().toString() + "\n");
	    logFile.write(message);
	    logFile.flush();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }
}
