/*
 * Checks that sport rows are keyed by their time string: UpdateSportData and AddOrUpdateSportData
 * both leave one row per day holding the newest steps. getAllSportData lists the later day first
 * here, and getOneSportData returns null for a day with no row.
 */
package talent.common.greendao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talent.common.greendao.SportData;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static SportData day(String time, String steps) {
        SportData data = new SportData();
        data.setTime(time);
        data.setSteps(steps);
        return data;
    }

    @Test
    public void keepsOneRowADay() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The day has no row yet, and the two-row result shows UpdateSportData inserts it.
        db.UpdateSportData(day("2024-05-01", "10"));
        db.AddOrUpdateSportData(day("2024-05-02", "20"));
        db.AddOrUpdateSportData(day("2024-05-02", "25"));
        db.UpdateSportData(day("2024-05-01", "15"));

        List<SportData> all = db.getAllSportData();
        assertEquals(2, all.size());
        // Here the later day comes first in the list.
        assertEquals("2024-05-02", all.get(0).getTime());
        assertEquals("25", all.get(0).getSteps());
        assertEquals("15", db.getOneSportData("2024-05-01").getSteps());
        assertNull(db.getOneSportData("2024-05-03"));
    }
}
