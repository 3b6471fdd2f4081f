/*
 * A plain stand-in for the device's microphone output service, a system service that this machine
 * does not have. It keeps the parameters in memory, per service id and type, and registers itself
 * with Robolectric's ServiceManager under "MicOutputService".
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowServiceManager;

public class MicOutputService extends IService.Stub {

	private static class Parameters {
		final Map<Integer, Integer> ints = new HashMap<Integer, Integer>();
		final Map<Integer, String> strings = new HashMap<Integer, String>();
		final Map<Integer, int[]> arrays = new HashMap<Integer, int[]>();
		boolean enabled;
	}

	private final Map<Integer, Parameters> services = new HashMap<Integer, Parameters>();

	/** Registers a new instance under "MicOutputService", replacing any before it. */
	public static MicOutputService register() {
		MicOutputService service = new MicOutputService();
		ShadowServiceManager.addBinderService("MicOutputService", IService.class, service);
		return service;
	}

	private Parameters of(int service) {
		return services.computeIfAbsent(service, id -> new Parameters());
	}

	@Override
	public int set(int service, int type, int value) {
		of(service).ints.put(type, value);
		return 0;
	}

	@Override
	public int get(int service, int type) {
		return of(service).ints.getOrDefault(type, 0);
	}

	@Override
	public int setString(int service, int type, String params) {
		of(service).strings.put(type, params);
		return 0;
	}

	@Override
	public String getString(int service, int type) {
		return of(service).strings.getOrDefault(type, "");
	}

	@Override
	public int getState(int service) {
		return of(service).enabled ? 1 : 0;
	}

	@Override
	public int setEnable(int service, boolean enable) {
		of(service).enabled = enable;
		return 0;
	}

	@Override
	public int reset(int service) {
		services.remove(service);
		return 0;
	}

	@Override
	public int setArray(int service, int type, int[] params) {
		of(service).arrays.put(type, params.clone());
		return 0;
	}

	@Override
	public int[] getArray(int service, int type) {
		return of(service).arrays.getOrDefault(type, new int[0]).clone();
	}
}
