package com.elrero.disagro;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        Sample.prepare();
    }

    @Test
    public void showsTheVisibleCropsOfTheStoredCountryInNameOrder() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cultivosRV);

        Sample.waitUntil(() -> list.getAdapter() != null);

        assertEquals(Arrays.asList("Café", "Maíz", "Tomate"), Sample.rows(list, R.id.cultivoLbl));
    }
}
