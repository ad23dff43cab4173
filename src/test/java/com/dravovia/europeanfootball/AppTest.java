/*
 * Base class for the Robolectric tests. Before each test it copies stubs/data into a temporary
 * folder and serves that copy over HTTP on a local port. It points the futebol.url system property
 * at that server and sends AsyncTask work to a paused executor. Tests rewrite or delete files
 * under served to change what the app downloads. finishDownloads then runs the queued downloads
 * and main-looper work until nothing is left.
 */
package com.dravovia.europeanfootball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import files.example.DataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Serves a copy of the sample data on 127.0.0.1 and starts MainActivity against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	Path served;
	HttpServer server;
	/**
	 * Queues AsyncTask jobs instead of running them, so each test chooses when downloads complete.
	 */
	PausedExecutorService downloads = new PausedExecutorService();

	@Before
	public void serve() throws Exception {
		Path data = Paths.get("stubs/data").toAbsolutePath();
		served = tmp.getRoot().toPath();
		try (Stream<Path> files = Files.walk(data)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, served.resolve(data.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = DataServer.start(served);
		System.setProperty("futebol.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/futebol/");
		ShadowPausedAsyncTask.overrideExecutor(downloads);
	}

	@After
	public void stop() {
		server.stop(0);
		downloads.shutdownNow();
	}

	MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finishDownloads();
		return activity;
	}

	void finishDownloads() {
		shadowOf(Looper.getMainLooper()).idle();
		// runAll returns how many tasks it ran. The loop repeats because main-looper work after
		// one download can queue another.
		while (downloads.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void menu(MainActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		finishDownloads();
	}
}
