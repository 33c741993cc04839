package tv.sybedor.mediaapp_launcher.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands commands to the attached navigator. Commands may be put from any thread; they are handled
 * on the main thread in the order they were put.
 */
public class Router
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private INavigator navigator;

	public void attach(final INavigator navigator)
	{
		this.navigator = navigator;
	}

	public void putCommand(final Command command)
	{
		handler.post(() -> {
			if (navigator != null)
				navigator.handleCommand(command);
		});
	}
}
