/*
 * Declares the events a band manager reports to its owner, telling a user disconnect apart from a
 * dropped link.
 */
package talent.common.ble;

/**
 * Connection events that a BlueManager reports to its owner.
 */
public interface BlueManagerCallbacks {

	void onDeviceConnected();

	/** The user asked for the disconnect. */
	void onDeviceDisconnected();

	/** The link dropped without the user asking for it. */
	void onLinklossOccur();

	void onBonded();

	/**
	 * Carries a readable message together with the code; BLECommManager passes the GATT status as
	 * the code.
	 */
	void onError(String message, int errorCode);

	/** The device lacks the band's services. */
	void onDeviceNotSupported();
}
