package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwApplicationTest {

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "tijingling/CrashLog_tijingling.txt");
		log.delete();
		IllegalStateException crash = new IllegalStateException("boom");

		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals("class java.lang.IllegalStateException", lines.get(1));
		assertEquals("boom", lines.get(2));
		assertEquals(crash.getStackTrace()[0].toString(), lines.get(3));
		assertEquals(3 + crash.getStackTrace().length, lines.size());
		assertTrue(lines.get(0).matches("\\d{4}-.*"));
	}
}
