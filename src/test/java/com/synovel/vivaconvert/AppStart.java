/*
 * Runs the single launch test through JUnit from a plain main method, prints every failure's trace
 * and exits with 0 on success or 1 otherwise. The test asks the package manager for the app's
 * launch intent, builds the activity it names through Robolectric's full setup lifecycle, and
 * prints the activity and application class names. It then walks the content view depth first and
 * prints each TextView's text in brackets.
 */
package com.synovel.vivaconvert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as a device's launcher does, under Robolectric (Android's host
 * here), and prints the words on its home screen. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launch component is not an Activity, so the test fails before
		// any build.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(start, launch).setup().get();
		System.out.println(home.getClass().getSimpleName() + " in " + home.getApplication().getClass().getSimpleName());
		print(home.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Buttons are TextViews too, so their labels print; leaf views that are neither print
		// nothing.
		if (view instanceof TextView) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
