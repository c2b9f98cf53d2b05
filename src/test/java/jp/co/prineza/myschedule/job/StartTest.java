/*
 * Follows the launch path: AppDriver.startToLogin takes the splash screen's timers through to
 * LoginActivity, where each of the six form views must exist and be shown.
 */
package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.R;

/** The launcher: the splash screen's timers open the login form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensLoginForm() {
        LoginActivity login = AppDriver.startToLogin();
        for (int id : new int[] {R.id.mailAddress, R.id.password, R.id.loginBtn, R.id.checkbox,
                R.id.newRegistrationBtn, R.id.passwordForget}) {
            View view = login.findViewById(id);
            assertNotNull(view);
            // isShown also needs every parent to be visible, so a view inside a hidden container
            // fails even when its own visibility is VISIBLE.
            assertTrue(view.isShown());
        }
    }
}
