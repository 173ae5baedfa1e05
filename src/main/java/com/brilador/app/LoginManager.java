package com.brilador.app;

import com.brilador.app.common.BaseActivity;

public class LoginManager {
	private static LoginManager instance;

	private LoginManager() {

	}

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void login(BaseActivity activity, String token) {
	}
}
