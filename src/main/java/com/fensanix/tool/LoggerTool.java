/*
 * Writes one block per call, a time line and then each given line, appending so earlier entries
 * stay.
 */
package com.fensanix.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends lines to the crash log in the tijingling folder on external storage. */
public class LoggerTool {

	public static void WriteLine(String[] lines) {
		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, "CrashLog_tijingling.txt"), true);
			writer.write(new SimpleDateFormat("yyyy-M-d HH:mm:ss.SSS").format(new Date()) + "\n");
			for (String line : lines)
				writer.write(line + "\n");
			writer.close();
		} catch (IOException e) {
			// Failures only print a stack trace; the caller is never told.
			e.printStackTrace();
		}
	}
}
