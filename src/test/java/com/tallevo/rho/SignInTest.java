package com.tallevo.rho;

import static org.junit.Assert.assertEquals;

import com.tallevo.rho.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void firstLaunchShowsTheSignInScreen() throws Exception {
        driver.launch();
        driver.waitFor(3500);
        assertEquals(LoginActivity.class, driver.top().getClass());
    }
}
