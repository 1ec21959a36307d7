/*
 * Captures what Version.main prints for one argument by swapping System.out for a buffer, then
 * compares the trimmed text. The console is restored in finally, even if main throws.
 */
package com.sysanor.uddi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

	private static String run(String word) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Version.main(new String[] {word});
		} finally {
			System.setOut(console);
		}
		return out.toString().trim();
	}

	@Test
	public void printsTheVersionAskedFor() {
		assertEquals("Version:  2.0.0", run("full"));
		assertEquals("Producer: Examplecorp", run("COMPANY"));
	}
}
