/*
 * Robolectric tests for the timer broadcasts. frame.servicetime seeds the stored servicetime from
 * the device clock or adds one second to it, unless isSetServicetime is set. frame.getservicetime
 * asks a local HTTP server for the time and stores it only when the answer has result true.
 */
package frame.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import frame.cache.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimerReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	@After
	public void tearDown() {
		// Clearing frame.server sends later requests back to their own URLs, and stopping the
		// server frees its port.
		System.clearProperty("frame.server");
		if (server != null) {
			server.stop(0);
		}
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		// Running the main looper's queued work delivers the broadcast before the test reads the
		// preference.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long stored() {
		// -1 means nothing has been stored yet.
		return PrefUtils.getLong(context, "servicetime", -1L);
	}

	/** A server on this machine that gives every request the same answer. */
	private void serve(String answer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the frame.server
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Interface.aspx", exchange -> {
			requests.incrementAndGet();
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("frame.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Test
	public void tickStartsFromDeviceClockThenAddsASecond() {
		assertEquals(-1L, stored());
		long before = System.currentTimeMillis();
		broadcast("frame.servicetime");
		long first = stored();
		assertTrue(first >= before && first <= System.currentTimeMillis());
		broadcast("frame.servicetime");
		// The second tick builds on the stored value, so it lands exactly 1000 ms later.
		assertEquals(first + 1000, stored());
	}

	@Test
	public void tickIsSkippedWhileServerTimeIsBeingSet() {
		PrefUtils.putLong(context, "servicetime", 5000L);
		PrefUtils.putBoolean(context, "isSetServicetime", true);
		broadcast("frame.servicetime");
		assertEquals(5000L, stored());
	}

	@Test
	public void syncStoresServerTimePlusHalfTheRoundTrip() throws Exception {
		serve("{\"result\":true,\"time\":1000}");
		assertEquals(-1L, stored());
		broadcast("frame.getservicetime");
		for (int i = 0; i < 100 && stored() == -1L; i++) {
			Thread.sleep(50);
		}
		long time = stored();
		// A server time of 1000 seconds becomes 1000000 ms; the upper bound leaves up to 2500 ms
		// for half the round trip.
		assertTrue(String.valueOf(time), time >= 1000000L && time < 1002500L);
		assertEquals(1, requests.get());
	}

	@Test
	public void refusedSyncKeepsStoredTimeAndAsksFourTimes() throws Exception {
		serve("{\"result\":false}");
		PrefUtils.putLong(context, "servicetime", 7L);
		broadcast("frame.getservicetime");
		for (int i = 0; i < 100 && requests.get() < 4; i++) {
			Thread.sleep(50);
		}
		// The extra wait gives a fifth request the chance to arrive, so the count of four is
		// exact.
		Thread.sleep(300);
		assertEquals(4, requests.get());
		assertEquals(7L, stored());
	}
}
