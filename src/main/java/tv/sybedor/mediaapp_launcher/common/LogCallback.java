package tv.sybedor.mediaapp_launcher.common;

/**
 * Receives one line of detailed log.
 */
public interface LogCallback
{
	void onLog(String message);
}
