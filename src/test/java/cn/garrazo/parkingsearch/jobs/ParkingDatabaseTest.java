/*
 * Checks the rules of the favourites and visit-history store in ParkingDatabase, using the
 * instance held by the app's database manager. park builds a Parking with only an id and a name,
 * and ListJobsTest also uses it for seeding. Saving the same park to history again adds a visit
 * instead of a row, and queryHistory lists the most visited first. Favourites are added and
 * removed separately from history. Clearing or removing when nothing is there returns false.
 */
package cn.garrazo.parkingsearch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.AppTest;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;

/** The rules of the favourites and history store. */
public class ParkingDatabaseTest extends AppTest {

    static Parking park(String id, String name) {
        Parking p = new Parking();
        p.setParkId(id);
        p.setName(name);
        return p;
    }

    @Test
    public void historyCountsVisitsAndListsTheMostVisitedFirst() {
        ParkingDatabase db = App.get().getDatabaseManager().getParkingDatabase();
        assertTrue(db.saveHistory(park("P1", "一号")));
        for (int i = 0; i < 2; i++) {
            assertTrue(db.saveHistory(park("P2", "二号")));
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(db.saveHistory(park("P3", "三号")));
        }
        // the same park again is one row with one more visit
        assertEquals(3, db.queryCount(2));
        // The visit count is returned as a string, "3" for three saves of P3.
        assertEquals("3", db.queryHistoryByPid("P3").getTimes());
        List<Parking> history = db.queryHistory();
        assertEquals("P3", history.get(0).getParkId());
        assertEquals("P2", history.get(1).getParkId());
        assertEquals("P1", history.get(2).getParkId());
        // The argument of 1 limits the history to one row.
        assertEquals(1, db.queryHistory(1).size());
        assertEquals(0, db.queryCount(1));

        assertTrue(db.clearHistory());
        assertEquals(0, db.queryCount(2));
        // Clearing an empty history returns false.
        assertFalse(db.clearHistory());
    }

    @Test
    public void collectionToggle() {
        ParkingDatabase db = App.get().getDatabaseManager().getParkingDatabase();
        assertTrue(db.saveHistory(park("P1", "一号")));
        assertNull(db.queryCollectionByPid("P1"));

        assertTrue(db.saveCollection(park("P1", "一号")));
        Parking saved = db.queryCollectionByPid("P1");
        assertNotNull(saved);
        // A saved favourite takes the park's name as its nick name.
        assertEquals("一号", saved.getNickName());
        assertEquals(1, db.queryCount(1));

        assertTrue(db.removeCollection("P1"));
        assertNull(db.queryCollectionByPid("P1"));
        // Removing a favourite that is no longer there returns false.
        assertFalse(db.removeCollection("P1"));
        // the history row of the same park stays
        assertNotNull(db.queryHistoryByPid("P1"));
    }
}
