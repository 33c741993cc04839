/*
 * Saves the default app choice as a small text file in the files dir. The writer joins package
 * name and label with a newline, and the reader splits the file back into that list.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tv.sybedor.mediaapp_launcher.FileUtilities;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;

/**
 * The chosen default app, kept in the files dir as two lines: package name, then label.
 */
public class DefaultAppData
{
	private static final String FILE_NAME = "default_app.txt";

	public static ArrayList<String> readPackageNameAndLabelFromFile(Context context)
	{
		String data = FileUtilities.loadFile(context, getPath(context));
		// When loadFile returns an empty string, the reader gives an empty list rather than a list
		// with one empty entry.
		if (data.isEmpty())
			return new ArrayList<>();
		return new ArrayList<>(Arrays.asList(data.split("\n")));
	}

	public static void writePackageNameAndLabelToFile(InstalledApplication app, Context context)
	{
		// A null label is saved as empty, so "pkg\n" reads back as one element, because split
		// drops trailing empty strings.
		String label = app.label() == null ? "" : app.label();
		FileUtilities.saveFile(context, getPath(context), app.packageName() + "\n" + label);
	}

	private static String getPath(Context context)
	{
		return new File(context.getFilesDir(), FILE_NAME).getPath();
	}
}
