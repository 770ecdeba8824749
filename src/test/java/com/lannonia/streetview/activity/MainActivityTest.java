package com.lannonia.streetview.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lannonia.streetview.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void startListsTheServersWalks() throws Exception {
        BackendRule.serveModelService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        BackendRule.idleUntil(() -> {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
        });
    }
}
