package oracle.spatial.router.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RouterUtilityTest {

    @Test
    public void convertDistanceToMeters() {
        assertEquals(2500.0, RouterUtility.convertDistance("kilometer", 2.5), 1e-9);
        assertEquals(2500.0, RouterUtility.convertDistance("KM", 2.5), 1e-9);
        assertEquals(3218.688, RouterUtility.convertDistance("Mile", 2), 1e-9);
        assertEquals(3.048, RouterUtility.convertDistance("feet", 10), 1e-9);
        assertEquals(12.0, RouterUtility.convertDistance("METER", 12), 1e-9);
        assertEquals(12.0, RouterUtility.convertDistance("yard", 12), 1e-9);
    }

    @Test
    public void convertTimeToSeconds() {
        assertEquals(5400.0, RouterUtility.convertTime("HOUR", 1.5), 1e-9);
        assertEquals(90.0, RouterUtility.convertTime("minute", 1.5), 1e-9);
        assertEquals(1.5, RouterUtility.convertTime("Second", 1.5), 1e-9);
        assertEquals(1.5, RouterUtility.convertTime("day", 1.5), 1e-9);
    }
}
