/*
 * Receives the commands that Router hands over on the main thread, one at a time.
 */
package tv.sybedor.mediaapp_launcher.common;

public interface INavigator
{
	void handleCommand(Command command);
}
