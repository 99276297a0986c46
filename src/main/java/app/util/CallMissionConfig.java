package app.util;

/** Call-mission settings the server sends with the match-anchor check. */
public final class CallMissionConfig {
	/** Server value of cancleCallMission: whether a started call mission may be cancelled. */
	public static int cancelCallMission;

	private CallMissionConfig() {
	}
}
