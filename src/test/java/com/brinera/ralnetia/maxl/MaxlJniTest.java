package com.brinera.ralnetia.maxl;

import static org.junit.Assert.*;

import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MaxlJniTest {

	/** Runs a class in a new java process, as a user starts it: its output, then its exit status **/
	static String run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=target", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectError(Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes());
		return out + "exit " + p.waitFor();
	}

	@Test
	public void usageOnWrongArguments() throws Exception {
		assertEquals("Usage: java com.brinera.ralnetia.maxl.MaxlJni <user> <pwd> <host>\nexit 0",
				run("com.brinera.ralnetia.maxl.MaxlJni", "admin", "password"));
	}
}
