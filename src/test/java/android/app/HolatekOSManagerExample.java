/*
 * Prints one result of each manager call against the in-memory MicOutputService, so the values can
 * be read by eye rather than asserted; the order matters, since later prints read what earlier
 * calls stored.
 */
package android.app;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MicOutputService;

/**
 * Runs each call of HolatekOSManager once against the stand-in service and prints the results:
 * mvn -q test -Dtest=HolatekOSManagerExample
 */
@RunWith(RobolectricTestRunner.class)
public class HolatekOSManagerExample {

	@Test
	public void run() {
		// Registers under "MicOutputService" before the manager is built, the same order the
		// round-trip tests use.
		MicOutputService.register();
		HolatekOSManager manager = new HolatekOSManager(RuntimeEnvironment.getApplication());
		int mic = HolatekOSConfig.Service.SERVICE_MICPHONE;

		System.out.println("set(mic, 1, 42) = " + manager.set(mic, 1, 42));
		System.out.println("get(mic, 1) = " + manager.get(mic, 1));
		System.out.println("setString(mic, 2, \"gain=high\") = " + manager.setString(mic, 2, "gain=high"));
		System.out.println("getString(mic, 2) = " + manager.getString(mic, 2));
		System.out.println("setArray(mic, 3, [1, 2, 3]) = " + manager.setArray(mic, 3, new int[] { 1, 2, 3 }));
		System.out.println("getArray(mic, 3) = " + Arrays.toString(manager.getArray(mic, 3)));
		System.out.println("setEnable(mic, true) = " + manager.setEnable(mic, true));
		System.out.println("getState(mic) = " + manager.getState(mic));
		System.out.println("reset(mic) = " + manager.reset(mic));
		// Reset removes everything stored for the id, so this prints 0 where the first get printed
		// 42.
		System.out.println("get(mic, 1) = " + manager.get(mic, 1));
		System.out.println("getParametersMin(mic) = " + manager.getParametersMin(mic));
		System.out.println("getParametersMax(mic) = " + manager.getParametersMax(mic));
		// Id 1 is below SERVICE_MAX, yet HolatekOSManagerTest expects the failure value -2 for it.
		System.out.println("set(unregistered, 1, 42) = " + manager.set(mic + 1, 1, 42));
	}
}
