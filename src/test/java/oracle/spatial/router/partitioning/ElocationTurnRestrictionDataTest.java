/*
 * Checks that the restrictions added to one edge's data are read back in the order they were
 * added, with their vehicle mask, type, path and attributes, and that reading an index past the
 * count fails.
 */
package oracle.spatial.router.partitioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ElocationTurnRestrictionDataTest {

    @Test
    public void restrictionsAreReadBackInTheOrderAdded() {
        ElocationTurnRestrictionData data = new ElocationTurnRestrictionData(42);
        data.addRestriction(ElocationTurnRestrictionData.ALL_VEHICLES,
                            (short) ElocationTurnRestrictionData.HARD_RESTRICTION, new long[] {42, 7});
        data.addRestriction((short) (ElocationTurnRestrictionData.BUS | ElocationTurnRestrictionData.TAXI),
                            (short) ElocationTurnRestrictionData.SOFT_RESTRICTION, new long[] {42, 8, 9});

        assertEquals(42, data.getEdgeID());
        assertEquals(2, data.getRestrictionCount());
        // The vehicle mask is read back exactly as it was passed. ALL_VEHICLES reads back as 1023
        // and BUS | TAXI as 130, while HARD_RESTRICTION reads back as type 7 and SOFT_RESTRICTION
        // as 0.
        assertEquals(1023, data.getAppliesTo(0));
        assertEquals(7, data.getType(0));
        assertArrayEquals(new long[] {42, 7}, data.getPath(0));
        // addRestriction takes no attributes, so getAttributes gives null for every entry.
        assertNull(data.getAttributes(0));
        assertEquals(130, data.getAppliesTo(1));
        assertEquals(0, data.getType(1));
        assertArrayEquals(new long[] {42, 8, 9}, data.getPath(1));
        assertNull(data.getAttributes(1));
    }

    @Test
    public void indexOutOfRangeThrows() {
        ElocationTurnRestrictionData data = new ElocationTurnRestrictionData(42);
        data.addRestriction(ElocationTurnRestrictionData.TRUCK, (short) 0, new long[] {42});

        // Only index 0 exists. Asking for index 1 must fail with the plain array exception rather
        // than returning null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> data.getPath(1));
    }
}
