package tv.sybedor.mediaapp_launcher.common;

/**
 * A full-screen view kept on the FragmentViewManager stack. The tag is the class name.
 */
public interface IFragmentView
{
	void show();

	void hide();

	/**
	 * @return true when the view handled the key
	 */
	boolean processKeyUp(int keyCode);

	String getTag();
}
