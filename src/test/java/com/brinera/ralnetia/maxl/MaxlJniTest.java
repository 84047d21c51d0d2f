/*
 * Tests a native MaxL binding against a server on localhost in two ways: in-process through one
 * MaxlJni and admin session made when the class loads, and through child JVMs started by run,
 * which compare a program's whole printed output and exit status. The class's own main is such a
 * child program, used by execFailsAfterStopAndDieExits.
 */
package com.brinera.ralnetia.maxl;

import static org.junit.Assert.*;

import java.lang.ProcessBuilder.Redirect;
import java.util.Arrays;
import org.junit.Test;

public class MaxlJniTest implements MaxlStatusCode {
	static MaxlJni jni = new MaxlJni();
	/**
	 * Shared by every in-process test, so each test sees the server state the others leave behind.
	 */
	static MaxlSession admin = jni.sessionCreate("admin", "password", "localhost");

	/** Runs a class in a new java process, as a user starts it: its output, then its exit status **/
	static String run(String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=target", "-cp", System.getProperty("java.class.path"));
		// command() returns the builder's own list, so the appended arguments follow the classpath
		// as main class and program arguments.
		builder.command().addAll(Arrays.asList(args));
		// Standard error is discarded so only standard output is compared.
		Process p = builder.redirectError(Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes());
		// For example, a child printing "1" and exiting with status 1 yields "1\nexit 1".
		return out + "exit " + p.waitFor();
	}

	/** Run by execFailsAfterStopAndDieExits **/
	public static void main(String[] args) {
		jni.stop();
		System.out.println(jni.exec(admin, "display user"));
		jni.die();
		// The test expects this line never to print, since die ends the process with status 1.
		System.out.println("after die");
	}

	/**
	 * Shows rows as nested lists, so a row of "jd" and "0" appears as "[jd, 0]".
	 */
	static String users() {
		jni.exec(admin, "display user");
		return Arrays.deepToString(jni.getTable(admin));
	}

	@Test
	public void usageOnWrongArguments() throws Exception {
		assertEquals("Usage: java com.brinera.ralnetia.maxl.MaxlJni <user> <pwd> <host>\nexit 0",
				run("com.brinera.ralnetia.maxl.MaxlJni", "admin", "password"));
	}

	@Test
	public void programRunsStatements() throws Exception {
		String out = run("com.brinera.ralnetia.maxl.MaxlJni", "admin", "password", "localhost");
		for (String byColAndRow : new String[] {"Finance\t\nSales\t\n", "Finance\tActual\t", "hb\t0\t"})
			assertNotEquals(byColAndRow, out.indexOf(byColAndRow), out.lastIndexOf(byColAndRow));
		assertTrue(out, out.contains("admin\tsupervisor\t") && out.contains("create or replace user hb"));
		assertTrue(out, out.endsWith("drop user hb\n\n---------\n0\nexit 0"));
	}

	@Test
	public void wrongPasswordCannotLogin() throws Exception {
		assertEquals("could not login: admin on localhost\n3 2001 User admin could not log in to server localhost\n1\nexit 0",
				run("com.brinera.ralnetia.maxl.MaxlJni", "admin", "wrong", "localhost"));
	}

	@Test
	public void execFailsAfterStopAndDieExits() throws Exception {
		assertEquals(MAXL_ERROR + "\nexit 1", run("com.brinera.ralnetia.maxl.MaxlJniTest"));
	}

	@Test
	public void createAlterDropUser() {
		assertEquals(MAXL_OK, jni.exec(admin, "create user jd identified by 'pw'"));
		assertEquals(MAXL_OK, jni.exec(admin, "alter user jd set password_reset_days immediate"));
		assertTrue(users().contains("[jd, immediate]"));
		assertEquals(MAXL_OK, jni.exec(admin, "create or replace user jd identified by 'pw'"));
		assertTrue(users().contains("[jd, 0]"));
		assertEquals(MAXL_OK, jni.exec(admin, "drop user jd"));
		assertFalse(users().contains("jd"));
	}

	@Test
	public void failedStatements() {
		for (String statement : new String[] {"create user admin identified by 'pw'", "drop user jd", "list users"}) {
			assertEquals(statement, MAXL_ERROR, jni.exec(admin, statement));
			// Level 3 matches the error line the failed login prints, "3 2001 ...".
			assertEquals(3, jni.messageFetch(admin).getLevel());
			assertNull(jni.getTable(admin));
		}
	}

	@Test
	public void columnsMatchRecords() {
		jni.exec(admin, "display database");
		Object[] databases = jni.outputColumn(admin, 1);
		assertEquals(3, databases.length);
		for (Object database : databases)
			assertEquals(database, jni.outputNextRecord(admin)[1]);
		jni.printTable(admin);
		// All three records are consumed, so the next fetch returns null and leaves MAXL_END.
		assertNull(jni.outputNextRecord(admin));
		assertEquals(MAXL_END, admin.getStatus());
	}
}
