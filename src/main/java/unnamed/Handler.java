package unnamed;

/**
 * The type of HolatekOSManager's handler field.
 */
public class Handler extends android.os.Handler {
}
