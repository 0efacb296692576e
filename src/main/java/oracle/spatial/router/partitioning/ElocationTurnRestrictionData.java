/*
 * Collects the turn restrictions recorded for one edge, identified by its edge ID. addRestriction
 * wraps each vehicle mask, type and path in a TurnRestriction, kept in insertion order in a
 * Vector. The index-based getters read them back by position, so each accepts an index from 0 to
 * getRestrictionCount()-1.
 */
package oracle.spatial.router.partitioning;

import java.util.Vector;

class ElocationTurnRestrictionData
{
  private long p_edgeID;
  private Vector p_turnRestrictions;

  public static final int    HARD_RESTRICTION = 7;
  public static final int    SOFT_RESTRICTION = 0;

  /**
   * The vehicle codes are single bits, so several combine by OR into one appliesTo mask, for
   * example BUS | TAXI = 2 + 128 = 130; ALL_VEHICLES is the sum of all ten bits, 1 + 2 + ... + 512
   * = 1023.
   */
  public static final short  ALL_VEHICLES     = 1023;
  public static final short  AUTOMOBILE       = 1;
  public static final short  BUS              = 2;
  public static final short  CARPOOL          = 4;
  public static final short  DELIVERY         = 8;
  public static final short  EMERGENCY        = 16;
  public static final short  MOTORCYCLE       = 32;
  public static final short  PEDESTRIAN       = 64;
  public static final short  TAXI             = 128;
  public static final short  THROUGH_TRAFFIC  = 256;
  public static final short  TRUCK            = 512;

  public ElocationTurnRestrictionData(long p_edgeID)
  {
    this.p_edgeID          = p_edgeID;
    this.p_turnRestrictions = new Vector();
  }
  
  public void addRestriction(short appliesTo, short type, long path[])
  {
    // The path array is stored as given, not copied, so later changes by the caller show through
    // getPath.
    this.p_turnRestrictions.add(new TurnRestriction(appliesTo, type, path));
  }

  public long getEdgeID()
  {
    return p_edgeID;
  }

  public Vector getTurnRestrictions()
  {
    // Returns the live Vector, so adding or removing elements through it changes what the
    // index-based getters see.
    return p_turnRestrictions;
  }

  public TurnRestriction getTurnRestriction(int index)
  {
    // An index outside 0 to size-1 makes elementAt throw ArrayIndexOutOfBoundsException.
    return (TurnRestriction)getTurnRestrictions().elementAt(index);
  }

  public int getRestrictionCount()
  {
    return getTurnRestrictions().size();
  }

  public short getAppliesTo(int index)
  {
    return getTurnRestriction(index).getAppliesTo();
  }

  public short getType(int index)
  {
    return getTurnRestriction(index).getType();
  }

  public long[] getPath(int index)
  {
    return getTurnRestriction(index).getPath();
  }

  public Vector getAttributes(int index)
  {
    return getTurnRestriction(index).getAttributes();
  }

  class TurnRestriction
  {
    private short   tr_appliesTo;
    private short   tr_type;
    private long[]  tr_path;
    private Vector  tr_attributes;
  
    private TurnRestriction(short tr_appliesTo, short tr_type, long[] tr_path)
    {
      this.tr_appliesTo  = tr_appliesTo;
      this.tr_type       = tr_type;
      this.tr_path       = tr_path;
      // Nothing in this class assigns the attributes afterwards, so getAttributes returns null for
      // each restriction added here.
      this.tr_attributes = null;
    }

    public short getAppliesTo()
    {
      return tr_appliesTo;
    }

    public short getType()
    {
      return tr_type;
    }

    public long[] getPath()
    {
      return tr_path;
    }

    public Vector getAttributes()
    {
      return tr_attributes;
    }

    class restrictionAttribute
    {
      private int ra_type;
      private int ra_value;

      private restrictionAttribute(int ra_type, int ra_value)
      {
        this.ra_type  = ra_type;
        this.ra_value = ra_value;
      }
      
      public int getAttributeType()
      {
        return ra_type;
      }

      public int getAttributeValue()
      {
        return ra_value;
      }
    }
  }
}
