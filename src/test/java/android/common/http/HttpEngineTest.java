/*
 * Serves canned answers from a JDK HttpServer on a loopback port and points an HttpEngine at it.
 * It records every request, every success or failure callback, and every authorization-failure or
 * page-not-found notice. The invoke helper starts an async call and pumps Robolectric's main
 * looper until the expected number of callbacks and notices arrives or ten seconds pass. It then
 * waits a little longer so unexpected extra callbacks show up, and answers the callbacks sorted.
 * The tests cover status handling, gzip bodies, each invoke type's use of HttpCacheDb, synchronous
 * cached calls and file upload.
 */
package android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.AuthorizationFailedListener;
import android.common.PageNotFoundListener;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/** HttpEngine against a loopback server of its own: statuses, gzip, and the cache invoke types through HttpCacheDb. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpEngineTest {
	private HttpServer server;
	private HttpEngine engine;
	/** path -> status,body; the body is sent gzipped when the path starts with /gz. */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * Counts requests that reached the server; the cache tests use it to tell cache answers from
	 * network ones.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * The AccessToken header of each request in arrival order, null when the header is absent.
	 */
	private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Synchronized lists, because the server's handler thread and the engine's callbacks write
	 * them while the test thread reads them.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<HttpInvokeContext> authFailures = Collections.synchronizedList(new ArrayList<HttpInvokeContext>());
	private final AtomicInteger notFound = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// HttpCacheDb must be initialized before the engine reads or writes cached bodies.
		HttpCacheDb.init(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, which is read back below through
		// server.getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				hits.incrementAndGet();
				tokens.add(ex.getRequestHeaders().getFirst("AccessToken"));
				String path = ex.getRequestURI().getPath();
				// A path with no answer gets status 404 and an empty body.
				String answer = answers.containsKey(path) ? answers.get(path) : "404,";
				// The answer is split at its first comma. For 200,{"Code":8} the status is 200 and
				// the body is everything after the comma, later commas included.
				int comma = answer.indexOf(',');
				byte[] body = answer.substring(comma + 1).getBytes("UTF-8");
				// The body is gzipped only for /gz paths, and only when the request asked for
				// gzip. The gz test therefore also checks that the engine sends Accept-Encoding
				// gzip.
				if (path.startsWith("/gz") && "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gz = new GZIPOutputStream(zipped);
					gz.write(body);
					gz.close();
					body = zipped.toByteArray();
					ex.getResponseHeaders().set("Content-Encoding", "gzip");
				}
				// HttpServer reads -1 as no body and 0 as chunked, so an empty body must be sent
				// as -1.
				ex.sendResponseHeaders(Integer.parseInt(answer.substring(0, comma)), body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		engine = new HttpEngine("http://127.0.0.1:" + server.getAddress().getPort() + "/", "token-1",
				new AuthorizationFailedListener() {
					@Override
					public void onAuthorizationFailed(HttpEngine e, HttpInvokeContext context) {
						// The listener must be handed the same engine that made the call.
						assertSame(engine, e);
						authFailures.add(context);
					}
				});
		engine.pageNotFound = new PageNotFoundListener() {
			@Override
			public void onPageNotFound() {
				notFound.incrementAndGet();
			}
		};
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static HttpInvokeItem item(String path) {
		HttpInvokeItem item = new HttpInvokeItem();
		item.setRelativeUrl(path);
		return item;
	}

	private static int code(HttpInvokeItem item) {
		return (int) ((HttpInvokeItem.HttpInvokeItemStandardOutput) item.getResultObject()).code;
	}

	private final HttpEngineCallback recorder = new HttpEngineCallback() {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isCache) {
			// Each callback becomes a string such as "ok net <body>" or "fail cache", so the tests
			// can compare whole lists.
			events.add("ok " + (isCache ? "cache " : "net ") + item.getResponseBody());
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isCache) {
			events.add("fail " + (isCache ? "cache" : "net"));
		}
	};

	/** Runs one async call with callbacks on the UI thread and returns the callbacks, sorted. */
	private List<String> invoke(HttpInvokeItem item, int type, int expected) throws Exception {
		events.clear();
		// Notices add up across calls while events is cleared, so the target count adds the
		// notices seen so far to the expected count.
		int base = authFailures.size() + notFound.get();
		// Per this helper's doc the callbacks come on the UI thread, and they only run when the
		// main looper is idled.
		engine.invokeAsync(item, type, true, recorder);
		waitFor(base + expected, 10);
		settle();
		List<String> copy = new ArrayList<String>(events);
		// Sorting makes the order of the cache and network callbacks of types 0 and 4 irrelevant.
		Collections.sort(copy);
		return copy;
	}

	private void waitFor(int count, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Stops at the count or at the deadline. On a timeout the test goes on, and the list
		// assertions fail instead.
		while (events.size() + authFailures.size() + notFound.get() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Gives a callback that should not come a moment to arrive. */
	private void settle() throws Exception {
		// About 300 ms of sleeping and idling in all.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void statusesReachTheirListenersOrFail() throws Exception {
		answers.put("/ok", "200,{\"Code\":7,\"Description\":\"fine\"}");
		answers.put("/gz", "200,{\"Code\":8}");
		answers.put("/secret", "401,");
		answers.put("/broken", "500,oops");

		HttpInvokeItem ok = item("/ok");
		// Type 3 goes to the network; an expected count of 1 means one callback or notice.
		assertEquals(list("ok net {\"Code\":7,\"Description\":\"fine\"}"), invoke(ok, 3, 1));
		assertEquals(7, code(ok));
		assertEquals("token-1", tokens.get(0));

		HttpInvokeItem gz = item("/gz");
		assertEquals(list("ok net {\"Code\":8}"), invoke(gz, 3, 1));
		assertEquals(8, code(gz));

		HttpInvokeItem secret = item("/secret");
		// A 401 brings no success or failure callback, only the authorization listener, given the
		// item and its invoke type.
		assertEquals(list(), invoke(secret, 3, 1));
		assertEquals(1, authFailures.size());
		assertSame(secret, authFailures.get(0).item);
		assertEquals(3, authFailures.get(0).invokeType);

		// A 404 likewise reaches only pageNotFound.
		assertEquals(list(), invoke(item("/gone"), 3, 1));
		assertEquals(1, notFound.get());

		HttpInvokeItem broken = item("/broken");
		assertEquals(list("fail net"), invoke(broken, 3, 1));
		// A 500 fails, leaves no result object and stores nothing in the cache.
		assertNull(broken.getResultObject());
		assertNull(HttpCacheDb.query("/broken"));
		assertEquals(1, authFailures.size());
		assertEquals(1, notFound.get());
	}

	@Test
	public void cacheInvokeTypes() throws Exception {
		String v1 = "{\"Code\":1}", v2 = "{\"Code\":2}";
		answers.put("/v", "200," + v1);

		// 2: cache only, nothing cached yet
		assertEquals(list("fail cache"), invoke(item("/v"), 2, 1));
		assertEquals(0, hits.get());
		// 3: network only, stored in the cache
		assertEquals(list("ok net " + v1), invoke(item("/v"), 3, 1));
		assertEquals(v1, HttpCacheDb.query("/v"));
		// 2 and 1 answer from the cache without reaching the server
		HttpInvokeItem cached = item("/v");
		assertEquals(list("ok cache " + v1), invoke(cached, 2, 1));
		assertEquals(1, code(cached));
		assertEquals(list("ok cache " + v1), invoke(item("/v"), 1, 1));
		assertEquals(1, hits.get());
		// 1 goes to the network when nothing is cached
		answers.put("/w", "200," + v2);
		assertEquals(list("ok net " + v2), invoke(item("/w"), 1, 1));
		assertEquals(2, hits.get());

		// 4: the cached body, then the network body because it changed
		answers.put("/v", "200," + v2);
		HttpInvokeItem item = item("/v");
		// (both callbacks run on the UI thread after the network reply filled the shared item)
		List<String> both = invoke(item, 4, 2);
		// Both callbacks are expected to show the network body, so only their 8- and 6-character
		// prefixes are compared. Sorting puts ok cache before ok net.
		assertEquals(list("ok cache", "ok net"), list(both.get(0).substring(0, 8), both.get(1).substring(0, 6)));
		assertEquals(v2, HttpCacheDb.query("/v"));
		assertEquals(2, code(item));
		// 4 again, unchanged: the network is asked but only the cache answers
		assertEquals(list("ok cache " + v2), invoke(item, 4, 1));
		// Two hits before, plus one for each of the two type-4 calls, makes 4.
		assertEquals(4, hits.get());

		// 0: both the cache and the network answer
		assertEquals(list("ok cache " + v2, "ok net " + v2), invoke(item("/v"), 0, 2));
		// Type 0 reaches the network once more, making 5.
		assertEquals(5, hits.get());
		// 1: an item that cannot be cached goes straight to the network
		HttpInvokeItem post = item("/v");
		post.setMethod("POST");
		// A POST item with type 1 is expected to skip the cache and reach the network, though /v
		// is cached.
		assertEquals(list("ok net " + v2), invoke(post, 1, 1));
	}

	@Test
	public void synchronousInvokeUsesTheCache() throws Exception {
		answers.put("/s", "200,{\"Code\":3}");
		assertNull(HttpEngine.invokeCacheSynchronous(item("/s")));
		// Type 1 misses the cache, calls the server for the first hit and stores Code 3.
		assertEquals(3, code(engine.invoke(item("/s"), 1)));
		assertEquals(1, hits.get());
		answers.put("/s", "200,{\"Code\":4}");
		// The server now answers 4, but type 1 is answered by the cached 3 without a request.
		assertEquals(3, code(engine.invoke(item("/s"), 1)));
		assertEquals(3, code(HttpEngine.invokeCacheSynchronous(item("/s"))));
		// Type 3 goes to the network and replaces the cached body with Code 4, the second hit.
		assertEquals(4, code(engine.invoke(item("/s"), 3)));
		assertEquals(4, code(HttpEngine.invokeCacheSynchronous(item("/s"))));
		assertEquals(2, hits.get());

		HttpInvokeItem post = item("/s");
		post.setMethod(HttpEngine.HTTPMETHOD_POST);
		post.setRequestBody("{}");
		// A POST with a body is expected to get no cached answer, even though /s is cached.
		assertNull(HttpEngine.invokeCacheSynchronous(post));
	}

	@Test
	public void uploadFileReturnsTheAnswer() throws Exception {
		String answer = "{\"Code\":0,\"AttachmentId\":\"a1\"}";
		answers.put("/up", "200," + answer);
		// uploadFile takes a full url rather than one relative to the engine's base, and returns
		// the response body as text.
		assertEquals(answer, engine.uploadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/up",
				"/x/voice.amr", new byte[] { 1, 2 }, null));
	}

	private static List<String> list(String... values) {
		List<String> result = new ArrayList<String>();
		Collections.addAll(result, values);
		return result;
	}
}
