package com.brilador.app;

import com.brilador.app.account.LoginRouter;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

public class LoginManager {
	private static LoginManager instance;

	private LoginManager() {

	}

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Starts the app's session: the token for later requests and LoginRouter's active session.
	 */
	public void login(BaseActivity activity, String token) {
		ApiConfig.token = token;
		LoginRouter.setSessionActive(true);
		// Start-up asks before any session is active, when AppPreferences keeps nothing.
		AppPreferences.getInstance(activity).saveFingerprintSupport();
	}
}
