/*
 * Bridges two callback interfaces to static handlers on one ActivityDailyExpenses4Login. A server
 * reply goes to onSendDatabaseResponse, and a sign-in result from ButtonGoogleLogin goes to
 * onEmailChecked.
 */
package mic.app.gastosdiarios.activities;

import mic.app.gastosdiarios.google.ButtonGoogleLogin;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;

public final class LoginResponseListener implements ServerDailyExpenses4.OnResponseServer, ButtonGoogleLogin.OnSignIn {
	/**
	 * Activity that receives both callbacks; set once at construction.
	 */
	public final ActivityDailyExpenses4Login activity;

	public LoginResponseListener(ActivityDailyExpenses4Login activityDailyExpenses4Login) {
		this.activity = activityDailyExpenses4Login;
	}

	// mic.app.gastosdiarios.server.ServerDailyExpenses4.OnResponseServer
	@Override public final void onResponse(boolean result, String message) {
		// Passes the server's result flag and message straight to the activity's handler.
		ActivityDailyExpenses4Login.onSendDatabaseResponse(activity, result, message);
	}

	// mic.app.gastosdiarios.google.ButtonGoogleLogin.OnSignIn
	@Override public final void onSigned(Boolean isSigned, String email) {
		// Passes the sign-in flag and email straight to the activity's handler.
		ActivityDailyExpenses4Login.onEmailChecked(activity, isSigned, email);
	}
}
