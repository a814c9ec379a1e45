// Host stand-in: plays the device's part for starting the app by hand (see the README). It starts
// the stub server, launches the launcher activity under Robolectric and renders the screen it
// shows to target/screen-*.png; with -Daccount=<seeded account> it also logs in through the login
// screen and renders the main screen. It is not a test: the plain test run does not pick it up.
package com.fensanix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.fensanix.Backend;
import com.fensanix.LoginActivity;
import com.fensanix.MainContentActivity;
import com.fensanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// the version check's download comes from the stub server, not the vendor's site
		RuntimeEnvironment.getApplication().getSharedPreferences("UserPreference", 0).edit()
				.putString("DownloadUrl", Backend.start().baseUrl() + "tijingling.apk").commit();
		MainContentActivity launcher = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		render(login, "target/screen-login.png");

		String account = System.getProperty("account");
		if (account == null || account.isEmpty())
			return;
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", Backend.PASSWORD));
		login.findViewById(R.id.loginBtn).performClick();
		Backend.waitUntil(() -> login.isFinishing());
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		Backend.waitUntil(() -> main.mMenu != null);
		render(main, "target/screen-main.png");
	}

	private static void render(Activity activity, String file) throws Exception {
		Backend.waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("rendered " + file);
	}
}
