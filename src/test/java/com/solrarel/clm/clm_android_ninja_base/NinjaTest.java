package com.solrarel.clm.clm_android_ninja_base;

import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_hydra.HydraTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solrarel.clm.clm_android_ninja_base.NinjaTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NinjaTest {

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void initLoadsBundledMatrixAndStartFetchesRemoteOne() throws Exception {
        server();
        reset();
        Ninja.setDebug(true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Ninja.init(new ClientConfig(context(), Env.PRODUCTION, "1.2.3", "PT"));

        assertTrue(com.solrarel.clm.clm_android_ninja_base.utils.Logger.debug);
        assertTrue(Ninja.getTrackers().get("H") instanceof HydraTracker);
        assertEquals("bundled", ConfigurationManager.getInstance().getMatrixVersion());
        assertEquals("PT", Ninja.getCurrentCountry());

        Ninja.start();
        await(() -> PreferencesManager.getDefaultMapping().contains("stand-in-2"));
        assertEquals("stand-in-2", ConfigurationManager.getInstance().getMatrixVersion());
        assertNotNull(PreferencesManager.getEtag());
    }
}
