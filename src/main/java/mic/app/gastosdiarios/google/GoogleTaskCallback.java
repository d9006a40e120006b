/*
 * One object serves as a Google task success listener, a failure listener and an activity result
 * callback. Owner and argument are untyped and each callback casts them, so a mismatched owner
 * fails with ClassCastException only when the callback fires.
 */
package mic.app.gastosdiarios.google;

import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class GoogleTaskCallback implements OnSuccessListener, OnFailureListener, ActivityResultCallback {

	public final Object owner;
	public final Object argument;

	public GoogleTaskCallback(Object owner, Object argument) {
		this.owner = owner;
		this.argument = argument;
	}

	/**
	 * Task success needs owner to be DriveV3 and argument a String, and passes the result on as
	 * Void.
	 */
	@Override
	public void onSuccess(Object result) {
		((DriveV3) owner).onFileDeleted((String) argument, (Void) result);
	}

	@Override
	public void onFailure(Exception e) {
		((DriveV3) owner).onFailure((String) argument, e);
	}

	/**
	 * Unlike the task callbacks, activity results need owner to be ButtonGoogleLogin and argument
	 * a Context.
	 */
	@Override
	public void onActivityResult(Object result) {
		((ButtonGoogleLogin) owner).onSignInResult((Context) argument, (ActivityResult) result);
	}
}
