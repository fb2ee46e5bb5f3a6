package it.privivik;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import it.privivik.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import standin.StandInServer;

/**
 * The application of the tests (robolectric.properties): points the news and stats settings at
 * one stand-in server (stubs/standin) on this machine, so that no test calls the vendor's servers.
 */
public class StandInApplication extends Application {

	/**
	 * Static, so one server lasts for every test in the JVM while onCreate runs again for each.
	 */
	private static HttpServer server;

	@Override
	public void onCreate() {
		super.onCreate();
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port; the settings below read it back.
				server = StandInServer.start(0, new File("stubs/standin"), new File("target/standin-uploads"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// Set on every onCreate, so each test's settings point at the running server's port.
		AppConfig.newsUrl = "http://localhost:" + server.getAddress().getPort() + "/Feeds/AppNews";
		AppConfig.serviceHost = "localhost:" + server.getAddress().getPort();
	}
}
