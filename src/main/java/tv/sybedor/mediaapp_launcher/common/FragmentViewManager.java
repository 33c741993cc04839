package tv.sybedor.mediaapp_launcher.common;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of full-screen views. Only the top view gets keys.
 */
public class FragmentViewManager
{
	private static final FragmentViewManager instance = new FragmentViewManager();

	private final List<IFragmentView> views = new ArrayList<>();

	public static FragmentViewManager getInstance()
	{
		return instance;
	}

	// shows the view over the current top one
	public void add(final IFragmentView view)
	{
		views.add(view);
		view.show();
	}

	// hides the current top view, then adds the new one
	public void hideAndAdd(final IFragmentView view)
	{
		final IFragmentView top = top();
		if (top != null)
			top.hide();
		add(view);
	}

	// hides and drops the top view, and shows the one below it again; the root view stays
	public void remove()
	{
		if (views.size() < 2)
			return;
		final IFragmentView top = top();
		top.hide();
		views.remove(views.size() - 1);
		final IFragmentView below = top();
		if (below != null)
			below.show();
	}

	// drops every view but the first
	public void toRoot()
	{
		while (views.size() > 1)
			remove();
	}

	public void clear()
	{
		for (int i = views.size() - 1; i >= 0; i--)
			views.get(i).hide();
		views.clear();
	}

	public boolean isItTop(final String tag)
	{
		final IFragmentView top = top();
		return top != null && top.getTag().equals(tag);
	}

	public void onKeyUp(final int keyCode, final KeyEvent event)
	{
		final IFragmentView top = top();
		if (top != null)
			top.processKeyUp(keyCode);
	}

	private IFragmentView top()
	{
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}
}
