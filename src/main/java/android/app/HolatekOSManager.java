/*
 * Forwards get and set calls for a service id (integers, strings, int arrays, an enable flag, a
 * reset) to a binder fetched from ServiceManager under the name "MicOutputService". The
 * constructor looks the binder up once and stores it in an array slot, in mIService and in a map
 * keyed by the id. Each call takes its binder from getDlpService, which swaps in a fresh one when
 * the stored binder has died. When a call answers -1 (or null for strings and arrays), the method
 * looks the service up again, stores it in the array slot and mIService, and repeats the call once
 * on it. Failures come back as the ERROR constant, an empty string or an empty array, never as an
 * exception.
 */
package android.app;

import java.util.HashMap;
import java.util.Map;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import android.content.Context;
import android.os.Handler;
import unnamed.IService;

public class HolatekOSManager {
	private Context context = null;

	private Handler handler = null;
	private static final String TAG = "DlpManager";

	/**
	 * Only the SERVICE_MICPHONE id gets a map entry, so every other id finds null in getDlpService
	 * and each call returns its failure value without touching a binder. If the lookup returns
	 * null, the map holds null for that id, and getDlpService only replaces a non-null dead entry,
	 * so that null stays.
	 */
	public HolatekOSManager(Context context) {
		this.context = context;

		// The array is sized by SERVICE_MAX and indexed by service id; only the SERVICE_MICPHONE
		// slot is filled, the rest stay null.
		this.mHolaService = new IService[HolatekOSConfig.Service.SERVICE_MAX];
		this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
				.asInterface(ServiceManager.getService("MicOutputService"));

		this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
		if (this.mIService != null) {
			Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
		}

		this.serviceMap = new HashMap<Integer, IService>();
		this.serviceMap.put(HolatekOSConfig.Service.SERVICE_MICPHONE,
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE]);

	}

	/**
	 * Returns the binder stored for the id; once it has died, it is looked up again and stored
	 * in its place, so the manager works again when the service has restarted.
	 */
	private IService getDlpService(int service) {
		IService dlpService = serviceMap.get(service);
		// A null entry skips this check and is returned as is; a live binder is returned without a
		// new lookup.
		if (dlpService != null && !dlpService.asBinder().isBinderAlive()) {
			IService freshService = IService.Stub
					.asInterface(ServiceManager.getService("MicOutputService"));
			// If the new lookup finds nothing, the dead binder is kept and returned, and the
			// caller's call on it goes to the catch block.
			if (freshService != null) {
				serviceMap.put(service, freshService);
				dlpService = freshService;
			}
		}
		return dlpService;
	}

	public int set(int service, int type, int value) {

		// Starting from ERROR makes the null-service return and an exception in the first call
		// both give ERROR.
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "DLP Set refered");
			ret = dlpService.set(service, type, value);
			// A failed call may mean the service restarted: look it up again and retry once.
			if(ret == -1) {
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP Set refered mIHolaDlpService...");
				// The retry goes through mIService, while serviceMap keeps the stored binder, so every
				// later call tries that binder first while it is alive.
				if (this.mIService != null) {
					// The retry uses the ids the caller passed, but always on the binder fetched
					// under "MicOutputService", whatever the id.
					ret = mIService.set(service, type, value);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				}
				
			}
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method set err.");
		}

		return ret;
	}

	public int get(int service, int type) {
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "DLP get refered");
			ret = dlpService.get(service, type);
			// Same recovery as set: -1 triggers one lookup and one retry, and the retry's answer
			// replaces ret even when it is -1 again.
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP get refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.get(service, type);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method get err.");
		}

		return ret;
	}

	public int setString(int service, int type, String params) {
		int ret = HolatekOSConfig.Error.ERROR;

		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "DLP setString refered");
			ret = dlpService.setString(service, type, params);
			// If the new lookup returns null, the retry is skipped and ret keeps the first answer,
			// -1.
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP setString refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.setString(service, type, params);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method setString err.");
		}

		return ret;
	}

	public String getString(int service, int type) {

		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return "";
		}

		try {
			Log.i(TAG, "Dlp getString refered");
			String ret = dlpService.getString(service, type);
			// A null string, not -1, is the signal to look the service up again and retry here.
			if(ret == null)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP getString refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.getString(service, type);
				}
				// Callers never get null: both a null retry answer and a null lookup (which leaves
				// ret null) turn into an empty string.
				if(ret == null)
				{
					Log.e(TAG, "service is null.");
					return "";
				}
			}
			return ret;
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method setString err.");
			return "";
		}
	}

	public int getState(int service) {
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "Dlp getState refered");
			ret = dlpService.getState(service);
			// A -1 from getState is treated as a lost service, so a state of -1 cannot be told
			// apart from a failed call.
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP getState refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.getState(service);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is null.");
				}
			}
			
			return ret;
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method setString err.");
			// Unlike set, any RemoteException here, in the first call or the retry, returns ERROR
			// rather than the value held in ret.
			return HolatekOSConfig.Error.ERROR;
		}
	}

	public int setEnable(int service, boolean enable) {
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.d(TAG, "DlpManager set enable...");
			ret = dlpService.setEnable(service, enable);
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.d(TAG, "DlpManager set enable...mIService");
				if (this.mIService != null) {
					ret = mIService.setEnable(service, enable);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				}
			}
			return ret;
		} catch (RemoteException e) {
			// Trace: an exception in the first call returns ERROR; one thrown during the retry
			// returns the -1 from the first call.
			Log.e(TAG, "dlp method setEnable err.");

			return ret;
		}
	}

	public int reset(int service) {
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "DLP reset refered");
			ret = dlpService.reset(service);
			// The retry branch returns its own result, so both paths end with ret.
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP reset refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.reset(service);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				} 
				return ret;
			}
			return ret;
		} catch (RemoteException e) {
			Log.e(TAG, "DlpManager method reset err.");
			return ret;
		}
	}

	/**
	 * Returns 0 for every id without calling the service; getParametersMax below does the same.
	 */
	public int getParametersMin(int service) {
		Log.d(TAG, "DlpManager getParametersMin");
		return 0;
	}

	public int getParametersMax(int service) {
		Log.d(TAG, "DlpManager getParametersMax");
		return 0;
	}
	
	public int setArray(int service, int type, int[] params) {
		int ret = HolatekOSConfig.Error.ERROR;
		IService dlpService = getDlpService(service);

		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			return ret;
		}

		try {
			Log.i(TAG, "DLP setArray refered");
			ret = dlpService.setArray(service, type, params);
			// The array is passed to the first call and, on -1, to the retry unchanged.
			if(ret == -1)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP setArray refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.setArray(service, type, params);
				}
				if(ret == -1)
				{
					Log.e(TAG, "service is die");
				}
				
			}
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method set err.");
		}

		return ret;
	}
	
	public int[] getArray(int service, int type)
	{
		int[] ret;
		IService dlpService = getDlpService(service);
		
		if(dlpService == null) {
			Log.e(TAG, "Dlp service is null.");
			// An empty array, not null, marks failure here, as after a null retry answer and after
			// a RemoteException.
			return new int [0];
		}

		try {
			Log.i(TAG, "DLP getArray refered");
			ret = dlpService.getArray(service, type);
			// Only a null array triggers the retry; an empty array from the service is returned as
			// is.
			if(ret == null)
			{
				this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE] = IService.Stub
						.asInterface(ServiceManager.getService("MicOutputService"));

				this.mIService = this.mHolaService[HolatekOSConfig.Service.SERVICE_MICPHONE];
				if (this.mIService != null) {
					Log.i(TAG, "Got mIHolaDlpService  in dlp manager");
				}
				Log.i(TAG, "DLP getArray refered mIHolaDlpService...");
				if (this.mIService != null) {
					ret = mIService.getArray(service, type);
				}
				if(ret == null)
				{
					Log.e(TAG, "service is die");
					return new int [0];
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "dlp method get err.");
			return new int [0];
		}
		
		return ret;
	}

	/**
	 * Holds the binder from the latest lookup; besides logging, only the retry paths call it,
	 * while first attempts use the map.
	 */
	private IService mIService;
	
	/**
	 * Written by the constructor and by each retry's lookup; no method reads it except to copy a
	 * slot into mIService.
	 */
	private IService[] mHolaService;

	/**
	 * The one store getDlpService reads; the retry paths never write to it, but getDlpService
	 * replaces a dead entry.
	 */
	private Map<Integer, IService> serviceMap;

}
