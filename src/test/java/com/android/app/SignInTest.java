package com.android.app;

import static org.junit.Assert.assertNotNull;

import com.android.app.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void userWithOneCompanyGoesHome() {
        HomeActivity home = Harness.login("13800000002", "bob12345");
        assertNotNull(home);
    }
}
