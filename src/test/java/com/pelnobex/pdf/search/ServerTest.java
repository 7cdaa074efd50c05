/*
 * Base for Robolectric tests that need network answers. Before each test it starts a
 * PublicationServer on a free port, points both hosts in AppsConfig at it and empties the shared
 * result lists; after each test it stops the server.
 */
package com.pelnobex.pdf.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnobex.pdf.info.AppsConfig;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PublicationServer;

/**
 * Points the app at the stand-in server, started on a free port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected PublicationServer server;

	@Before
	public void startServer() throws Exception {
		server = new PublicationServer(0);
		AppsConfig.API_HOST = AppsConfig.IMAGE_HOST = "localhost:" + server.getPort();
		// AppStateM is a process-wide singleton, so without these clears one test's results would
		// carry over into the next.
		AppStateM.get().searchResutls.clear();
		AppStateM.get().vistedResutls.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds of 25 ms, about ten seconds, before the final assert fails; idling
		// the main looper lets onPostExecute and other posted work run.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
