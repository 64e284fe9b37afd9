package com.belnelin.moimomentapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.belnelin.moimomentapp.activity.start.LoginActivity;
import com.belnelin.moimomentapp.activity.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void noSessionOpensLogin() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
