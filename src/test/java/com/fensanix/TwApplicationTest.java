/*
 * Checks that the application's onCreate installs a crash handler. The handler appends the crash
 * to a log file on external storage and then passes it on to the handler that was installed
 * before.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwApplicationTest {

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "tijingling/CrashLog_tijingling.txt");
		// Deleting the old log makes every line read below come from this crash.
		log.delete();
		IllegalStateException crash = new IllegalStateException("boom");
		// the handler the app replaces, which ends the app, still gets the crash
		Throwable[] ended = new Throwable[1];
		// This handler is installed before onCreate so the application keeps it as the one to pass
		// crashes to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended[0] = e);
		RuntimeEnvironment.getApplication().onCreate();

		// The handler is called directly instead of throwing, so the test thread survives.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, ended[0]);

		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals("class java.lang.IllegalStateException", lines.get(1));
		assertEquals("boom", lines.get(2));
		assertEquals(crash.getStackTrace()[0].toString(), lines.get(3));
		// The log holds a timestamp line, the class, the message and then one line per stack
		// frame, so 3 + frames lines in all.
		assertEquals(3 + crash.getStackTrace().length, lines.size());
		assertTrue(lines.get(0).matches("\\d{4}-.*"));
	}
}
