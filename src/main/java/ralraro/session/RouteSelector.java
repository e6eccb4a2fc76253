/*
 * Abstract source of ServerProfile addresses: primary or backup lists, an availability check,
 * per-profile acceptance and counted selection.
 */
package ralraro.session;

public abstract class RouteSelector {
	public abstract ServerProfile[] getAddrs(boolean isBackup);
	public abstract boolean isAvailable();
	public abstract boolean accepts(ServerProfile p);
	public abstract ServerProfile[] selectAddrs(ServerProfile other, int count);
}
