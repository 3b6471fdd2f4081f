/*
 * Checks the manager's calls against two binders registered under "MicOutputService": the
 * in-memory MicOutputService, which stores what is set, and FakeService, which answers -1 or null
 * or throws RemoteException. Round-trip tests pin each setter against its getter and reset. The
 * rest pin failure handling: by the assertions, an answer of -1 or null leads to a fresh lookup
 * and one repeat of the call, and an unknown id or a failed lookup gives failure values. Each
 * registration replaces the one before, so the order of registering and building decides which
 * binder each attempt reaches.
 */
package android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import android.os.RemoteException;
import unnamed.IService;
import unnamed.MicOutputService;

@RunWith(RobolectricTestRunner.class)
public class HolatekOSManagerTest {
	private static final int MIC = HolatekOSConfig.Service.SERVICE_MICPHONE;
	private static final int ERROR = HolatekOSConfig.Error.ERROR;

	/** A service that answers every call with -1 or null, or throws when fail is set. */
	private static class FakeService extends IService.Stub {
		/**
		 * When set, answer throws and isBinderAlive reports false, so the binder looks dead.
		 */
		final boolean fail;
		/**
		 * Counts every answer, including ones that throw, since the increment comes before the
		 * throw.
		 */
		int calls;

		FakeService(boolean fail) {
			this.fail = fail;
		}

		private int answer() throws RemoteException {
			calls++;
			if (fail) {
				throw new RemoteException("dead");
			}
			// -1 is the service answer that, per the config, starts a retry.
			return -1;
		}

		FakeService register() {
			// Same name MicOutputService.register uses, so whichever registers last is what a
			// lookup finds.
			ShadowServiceManager.addBinderService("MicOutputService", IService.class, this);
			return this;
		}

		@Override public int set(int service, int type, int value) throws RemoteException { return answer(); }
		@Override public int get(int service, int type) throws RemoteException { return answer(); }
		@Override public int setString(int service, int type, String params) throws RemoteException { return answer(); }
		/**
		 * Null returns let nullFromBothAttemptsGivesEmptyResults check that the caller still gets
		 * an empty string or array.
		 */
		@Override public String getString(int service, int type) throws RemoteException { answer(); return null; }
		@Override public int getState(int service) throws RemoteException { return answer(); }
		@Override public int setEnable(int service, boolean enable) throws RemoteException { return answer(); }
		@Override public int reset(int service) throws RemoteException { return answer(); }
		@Override public int setArray(int service, int type, int[] params) throws RemoteException { return answer(); }
		@Override public int[] getArray(int service, int type) throws RemoteException { answer(); return null; }
		@Override public boolean isBinderAlive() { return !fail; }
	}

	private static HolatekOSManager newManager() {
		return new HolatekOSManager(RuntimeEnvironment.getApplication());
	}

	private static HolatekOSManager managerOfStandIn() {
		MicOutputService.register();
		return newManager();
	}

	@Test
	public void setThenGetReadsTheInt() {
		HolatekOSManager manager = managerOfStandIn();
		assertEquals(0, manager.set(MIC, 1, 42));
		assertEquals(42, manager.get(MIC, 1));
	}

	@Test
	public void setStringThenGetStringReadsTheString() {
		HolatekOSManager manager = managerOfStandIn();
		assertEquals(0, manager.setString(MIC, 2, "gain=high"));
		assertEquals("gain=high", manager.getString(MIC, 2));
	}

	@Test
	public void setArrayThenGetArrayReadsTheArray() {
		HolatekOSManager manager = managerOfStandIn();
		assertEquals(0, manager.setArray(MIC, 3, new int[] { 1, 2, 3 }));
		assertArrayEquals(new int[] { 1, 2, 3 }, manager.getArray(MIC, 3));
	}

	@Test
	public void setEnableThenGetStateGivesTheState() {
		HolatekOSManager manager = managerOfStandIn();
		assertEquals(0, manager.setEnable(MIC, true));
		assertEquals(1, manager.getState(MIC));
		manager.setEnable(MIC, false);
		assertEquals(0, manager.getState(MIC));
	}

	@Test
	public void resetGivesTheDefaultsAgain() {
		HolatekOSManager manager = managerOfStandIn();
		manager.set(MIC, 1, 42);
		manager.setString(MIC, 2, "gain=high");
		manager.setArray(MIC, 3, new int[] { 1 });
		manager.setEnable(MIC, true);
		assertEquals(0, manager.reset(MIC));
		assertEquals(0, manager.get(MIC, 1));
		assertEquals("", manager.getString(MIC, 2));
		assertEquals(0, manager.getArray(MIC, 3).length);
		assertEquals(0, manager.getState(MIC));
	}

	@Test
	public void parametersMinAndMaxAreZero() {
		HolatekOSManager manager = managerOfStandIn();
		assertEquals(0, manager.getParametersMin(MIC));
		assertEquals(0, manager.getParametersMax(MIC));
	}

	@Test
	public void unregisteredServiceIdGivesFailureValuesWithoutACall() {
		FakeService service = new FakeService(false).register();
		HolatekOSManager manager = newManager();
		int other = MIC + 1;
		assertEquals(ERROR, manager.set(other, 1, 42));
		assertEquals(ERROR, manager.getState(other));
		assertEquals("", manager.getString(other, 2));
		assertEquals(0, manager.getArray(other, 3).length);
		// Zero calls shows the id is rejected before any binder is reached, even though id 1 lies
		// below SERVICE_MAX.
		assertEquals(0, service.calls);
	}

	@Test
	public void failedAnswerLooksUpTheServiceAgainAndRetriesOnce() {
		FakeService dead = new FakeService(false).register();
		HolatekOSManager manager = newManager();
		// Registered after the manager is built, so only the retry's lookup can reach it.
		MicOutputService.register();
		assertEquals(0, manager.set(MIC, 1, 42));
		assertEquals(42, manager.get(MIC, 1));
		assertEquals(0, manager.setString(MIC, 2, "gain=high"));
		assertEquals("gain=high", manager.getString(MIC, 2));
		assertEquals(0, manager.setArray(MIC, 3, new int[] { 7 }));
		assertArrayEquals(new int[] { 7 }, manager.getArray(MIC, 3));
		assertEquals(0, manager.setEnable(MIC, true));
		assertEquals(1, manager.getState(MIC));
		// Nine calls above, each answered -1 by the fake first and then by MicOutputService, give
		// dead.calls of 9.
		assertEquals(0, manager.reset(MIC));
		// The stored binder is still tried first on every call.
		assertEquals(9, dead.calls);
	}

	@Test
	public void failedAnswerWithNoServiceFoundKeepsTheFailureValue() {
		new FakeService(false).register();
		HolatekOSManager manager = newManager();
		// With the name unavailable the retry finds no service, so each int call keeps the fake's
		// -1 and the string and array calls give empty results instead of null.
		ShadowServiceManager.setServiceAvailability("MicOutputService", false);
		assertEquals(-1, manager.set(MIC, 1, 42));
		assertEquals(-1, manager.get(MIC, 1));
		assertEquals(-1, manager.setString(MIC, 2, "gain=high"));
		assertEquals("", manager.getString(MIC, 2));
		assertEquals(-1, manager.getState(MIC));
		assertEquals(-1, manager.setEnable(MIC, true));
		assertEquals(-1, manager.reset(MIC));
		assertEquals(-1, manager.setArray(MIC, 3, new int[] { 7 }));
		assertEquals(0, manager.getArray(MIC, 3).length);
	}

	@Test
	public void deadServiceIsLookedUpAgainAfterARestart() {
		new FakeService(true).register();
		HolatekOSManager manager = newManager();
		// The fake reports itself dead through isBinderAlive, and the test expects the call to
		// reach this later registration.
		MicOutputService.register();
		assertEquals(0, manager.set(MIC, 1, 42));
		assertEquals(42, manager.get(MIC, 1));
	}

	@Test
	public void remoteExceptionGivesErrorOrTheFirstAnswer() {
		new FakeService(true).register();
		assertEquals(ERROR, newManager().set(MIC, 1, 42));

		new FakeService(false).register();
		HolatekOSManager manager = newManager();
		// Now the held binder answers -1 and a lookup finds only a throwing one: set is expected
		// to keep the first answer, getState to give ERROR.
		new FakeService(true).register();
		assertEquals(-1, manager.set(MIC, 1, 42));
		assertEquals(ERROR, manager.getState(MIC));
	}

	@Test
	public void nullFromBothAttemptsGivesEmptyResults() {
		FakeService dead = new FakeService(false).register();
		HolatekOSManager manager = newManager();
		assertEquals("", manager.getString(MIC, 2));
		assertEquals(0, manager.getArray(MIC, 3).length);
		// Two calls, each tried twice on the same fake because the retry's lookup finds it again:
		// 2 × 2 = 4.
		assertEquals(4, dead.calls);
	}
}
