package android.app;

/**
 * Service ids and the failure value that HolatekOSManager uses.
 */
public class HolatekOSConfig {

	public static class Service {
		public static final int SERVICE_MICPHONE = 0;

		// One past the last service id: sizes the manager's binder array.
		public static final int SERVICE_MAX = 2;
	}

	public static class Error {
		// The manager's own failure value; -1 is the service's answer that starts a retry.
		public static final int ERROR = -2;
	}
}
