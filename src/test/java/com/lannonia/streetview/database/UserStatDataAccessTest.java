/*
 * Writes two stats for route 3 through UserStatDataAccess and updates the second one by the Uri
 * insertStat returned. It then checks that getLatestStat returns that second row with every update
 * applied. Only the Robolectric application's content resolver is used; no app or server is
 * started.
 */
package com.lannonia.streetview.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.lannonia.streetview.R;
import com.lannonia.streetview.retrofit.dto.UserStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStatDataAccessTest {

    @Test
    public void statWrittenThroughTheProviderIsReadBackAsTheLatest() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        UserStatDataAccess access = new UserStatDataAccess(context, context.getContentResolver());
        String treadmill = context.getString(R.string.treadmill_input_type);

        access.insertStat(3L, 10f, 1000L, treadmill);
        // The pause keeps the two inserts out of the same millisecond.
        Thread.sleep(5);
        Uri latest = access.insertStat(3L, 120f, 5000L, treadmill);
        access.updateEndDelta(latest, 450f);
        access.updateUserEndTime(latest, 9000L);
        // The arguments 2 and 1 land in num_checkpoints and num_panoramio, as the assertions below
        // read them.
        access.addCheckpoints(latest, 2, 1);

        UserStat stat = access.getLatestStat(3L);
        assertEquals(3L, stat.route_id);
        // A start_delta of 120 rather than 10 shows the second insert is the one returned.
        assertEquals(120f, stat.start_delta, 0.001f);
        assertEquals(450f, stat.end_delta, 0.001f);
        assertEquals(5000L, stat.user_start_time);
        assertEquals(9000L, stat.user_end_time);
        assertEquals(2, stat.num_checkpoints);
        assertEquals(1, stat.num_panoramio);
    }
}
