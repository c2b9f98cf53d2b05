package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SplashActivity;

/** The launcher: the splash screen's timers open the login form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensLoginForm() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first frame waits for the system splash (3 s), then the splash timer runs (3 s).
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        Intent next = Shadows.shadowOf(splash.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        for (int id : new int[] {R.id.mailAddress, R.id.password, R.id.loginBtn, R.id.checkbox}) {
            View view = login.findViewById(id);
            assertNotNull(view);
            assertTrue(view.isShown());
        }
    }
}
