/*
 * Starts from a new database, clears keyRegister and buyApp, and runs the key check to reach demo
 * mode. It then checks that setKey rejects an empty key and "1234-5678", and that keyRegister
 * stays empty. Both the app and the activity must still report demo mode.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArbDbActiveTest {

    @Test
    public void demoStaysWithoutAValidKey() {
        ArbDbMainActivity act = ArbDbLoginTest.start();
        ArbDbSetting.keyRegister = "";
        ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
        ArbDbSecurity.chackKey(act);
        assertTrue(ArbDbSecurity.isDemo());

        ArbDbActive active = new ArbDbActive(act);
        assertFalse(active.setKey(""));
        assertFalse(active.setKey("1234-5678"));
        assertEquals("", ArbDbSetting.keyRegister);
        assertTrue(ArbDbSecurity.isDemo());
        assertTrue(act.isDemoActivity());
    }
}
