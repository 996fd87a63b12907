package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.brivivo.delivery.place.ui.activity.PlashActivity;

import org.junit.Test;

public class StartTest extends AppCase {

    @Test
    public void withoutLoginTheSplashOpensLoginAfterItsDelay() {
        PlashActivity plash = start(PlashActivity.class);
        settle(1000);
        assertNull(nextIntent());
        settle(2000);
        Intent intent = nextIntent();
        assertEquals(LoginNewActivity.class.getName(), intent.getComponent().getClassName());
    }
}
