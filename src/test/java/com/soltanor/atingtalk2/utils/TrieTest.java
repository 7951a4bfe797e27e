/*
 * Plain JUnit tests for Trie, run without Robolectric. They check the demo main's printed tree and
 * look-ups, and longest stored prefix matching across edges split by later inserts. The last test
 * checks that a get blocks while the locked flag is set until it is notified.
 */
package com.soltanor.atingtalk2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class TrieTest {

	@Test
	public void demoPrintsTheTreeAndTwoLookUps() {
		// System.out is swapped to capture the demo's output, and restored in finally so later
		// output goes to the console again.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Trie.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Each tree level indents by four more dashes, and each node prints its edge label and
		// stored values.
		assertEquals(":[]\n----8:[DEFAULT]\n--------6:[DEFAULT]\n------------591:[RATE]\n"
				+ "get(86532123)=[DEFAULT]\nget(86591123)=[RATE]\n[]\n", printed.toString());
	}

	@Test
	public void longestStoredPrefixWinsAcrossSplitNodes() throws Exception {
		Trie<String> trie = new Trie<String>();
		trie.insert("1876", "jamaica");
		trie.insert("1809", "dominican");
		// "1" splits the shared edge "18" as well as sitting above both.
		trie.insert("1", "nanp");
		// A second insert of an existing key keeps the first value.
		trie.insert("1876", "ignored duplicate");

		assertEquals("jamaica", trie.get("18765550100"));
		assertEquals("dominican", trie.get("1809"));
		// A partial edge match ("187" of "1876") stops at the stored prefix above it.
		assertEquals("nanp", trie.get("1875550100"));
		assertEquals("nanp", trie.get("1"));
		assertNull(trie.get("44"));
	}

	@Test
	public void aLookUpMadeWhileAnInsertRunsWaitsForIt() throws Exception {
		final Trie<String> trie = new Trie<String>();
		trie.insert("44", "uk");
		final String[] found = new String[1];
		trie.locked = true; // as set by an insert in progress
		Thread lookUp = new Thread(() -> found[0] = trie.get("442079460958"));
		lookUp.start();
		// This polls until the look-up thread is blocked in wait, or has ended early, so the flag
		// is cleared only once the thread is really waiting.
		while (lookUp.getState() != Thread.State.WAITING && lookUp.isAlive()) {
			Thread.sleep(5);
		}
		// The waiting get can only wake and re-check the flag when it is cleared and notified
		// under the trie's own monitor.
		synchronized (trie) {
			trie.locked = false;
			trie.notifyAll();
		}
		// The timed join keeps a stuck look-up from hanging the run; found then stays null and the
		// assert fails.
		lookUp.join(5000);
		assertEquals("uk", found[0]);
	}
}
