/*
 * Reports each start and stop of a fragment-holding screen to the LoginRouter singleton, after the
 * superclass has run its own lifecycle step.
 */
package com.brilador.app.common;

import com.brilador.app.account.LoginRouter;
import com.brilador.app.pgy.PGYBaseFragmentActivity;

/**
 * Base of the screens that hold fragments.
 */
public class BaseFragmentActivity extends PGYBaseFragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        LoginRouter.getInstance().onScreenStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginRouter.getInstance().onScreenStopped(this);
    }
}
