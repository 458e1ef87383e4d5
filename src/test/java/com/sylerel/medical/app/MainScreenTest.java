package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;

import com.sylerel.medical.app.ui.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void startListsEveryWord() {
        MainActivity activity = Screens.startMain();
        assertEquals(Arrays.asList("Aspirin", "Asthma", "Bronchitis", "Heart", "Ibuprofen"), Screens.titles(activity));
    }
}
