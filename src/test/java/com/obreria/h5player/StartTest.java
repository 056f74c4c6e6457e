package com.obreria.h5player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;


import com.obreria.h5player.ui.PrimaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLicenceNoticeWhenTheCheckRefuses() {
        PrimaryActivity activity = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FrameLayout container = activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals(0, App.getInstance().getRunLevel());
        assertTrue(Shadows.shadowOf(App.getInstance()).getNextStartedService() == null);
    }

    @Test
    public void providerChangesAndReportsTheRunLevel() {
        MainProvider provider = Robolectric.setupContentProvider(MainProvider.class, "com.obreria.h5player.MainProvider");
        Bundle result = provider.call("sleep", null, null);
        assertEquals(0, result.getInt("arg0"));
        assertEquals(2, provider.call("get.run.level", null, null).getInt("result"));
        Intent service = Shadows.shadowOf(App.getInstance()).getNextStartedService();
        assertNotNull(service);
        assertEquals(2, service.getIntExtra("level", 0));
        assertEquals(false, provider.call("is.ui.active", null, null).getBoolean("result"));
    }
}
