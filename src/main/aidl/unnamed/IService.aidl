package unnamed;

interface IService {
	int set(int service, int type, int value);
	int get(int service, int type);
	int setString(int service, int type, String params);
	String getString(int service, int type);
	int getState(int service);
	int setEnable(int service, boolean enable);
	int reset(int service);
	int setArray(int service, int type, in int[] params);
	int[] getArray(int service, int type);
}
