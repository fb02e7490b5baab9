package brand.standard.invokeitems;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.common.AuthorizationFailedListener;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeContext;
import android.common.http.HttpInvokeItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.BrandStub;

/**
 * What the brand job tests share: an HttpEngine on the replacement brand server signed in as a seed
 * account, and the seed's ids (stubs/seed.json, section "brand").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class BrandJobSupport {
	public static final Guid ALICE = Guid.parse("a1000000000000000000000000000001");
	public static final Guid BOB = Guid.parse("a1000000000000000000000000000002");
	public static final Guid CAROL = Guid.parse("a1000000000000000000000000000003");
	public static final Guid COFFEE_AND_TEA = Guid.parse("f1000000000000000000000000000001");
	public static final Guid COFFEE_CATEGORY = Guid.parse("ca000000000000000000000000000001");
	public static final Guid ETHIOPIA = Guid.parse("d1000000000000000000000000000001");
	public static final Guid COLOMBIA = Guid.parse("d1000000000000000000000000000002");
	public static final Guid ESPRESSO = Guid.parse("d1000000000000000000000000000003");

	/** The relative urls whose call was refused for want of a valid token. */
	protected final List<String> unauthorized = new ArrayList<String>();
	protected HttpEngine engine;

	@Before
	public void setUpEngine() throws Exception {
		HttpCacheDb.init(RuntimeEnvironment.getApplication());
		engine = engine(ALICE);
	}

	/** An engine signed in with the seed token of the account (or with no valid token for null). */
	protected HttpEngine engine(Guid account) throws Exception {
		String token = account == null ? "not-a-token" : BrandStub.accessToken(account.toString());
		return new HttpEngine(BrandStub.root(), token, new AuthorizationFailedListener() {
			@Override
			public void onAuthorizationFailed(HttpEngine e, HttpInvokeContext context) {
				unauthorized.add(context.item.getRelativeUrl());
			}
		});
	}

	/** Runs the item on the network through the engine and fails when no result came back. */
	protected <T extends HttpInvokeItem> T call(T item) {
		return call(engine, item);
	}

	protected static <T extends HttpInvokeItem> T call(HttpEngine engine, T item) {
		engine.invoke(item, 3);
		assertNotNull("no result from " + item.getRelativeUrl(), item.getResultObject());
		return item;
	}

	/** The Code of a standard answer. */
	protected static long code(HttpInvokeItem item) {
		return ((HttpInvokeItem.HttpInvokeItemStandardOutput) item.getResultObject()).code;
	}
}
