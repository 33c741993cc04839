/*
 * Offers a choice of default media app among the configured packages that are installed, and
 * applies it through DefaultAppData and DefaultAppUpdater. show filters m_defaultAppsList through
 * InstalledApplicationsList. With none installed it only closes the choice, with one it applies
 * that app silently, and with two or more it builds an alert dialog of radio buttons sorted by
 * package name. Every outcome except an empty configured list ends in closeDefaultAppChoice, which
 * in the dialog case runs on cancel or click. A new choice is written to storage before
 * SetDefaultApp reads it back, so that order must hold.
 */
package tv.sybedor.mediaapp_launcher.app_updater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.R;

import java.util.ArrayList;
import java.util.Collections;

import tv.sybedor.mediaapp_launcher.MainActivity;
import tv.sybedor.mediaapp_launcher.MediaAppPackage;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplication;
import tv.sybedor.mediaapp_launcher.applications.InstalledApplicationsList;
import tv.sybedor.mediaapp_launcher.common.IFragmentView;

public class DefaultAppView implements IFragmentView
{
	private MainActivity m_activity;
	/**
	 * Starts empty, so show returns at once until SetDefaultAppsList supplies entries.
	 */
	private ArrayList<AppConfiguration.PackageDefaultAppData> m_defaultAppsList = new ArrayList<>();

	public void SetActivity(MainActivity activity)
	{
		m_activity = activity;
	}
	
	public void SetDefaultAppsList(ArrayList<AppConfiguration.PackageDefaultAppData> defaultAppsList)
	{
		m_defaultAppsList = defaultAppsList;
	}

	@Override
	public void show()
	{
		// Returns without calling closeDefaultAppChoice, unlike the case below where no configured
		// app is installed.
		if(m_defaultAppsList.isEmpty())
			return;
		
		ArrayList<InstalledApplication> installedAppsList = new ArrayList<>();
		
		for (AppConfiguration.PackageDefaultAppData data : m_defaultAppsList)
		{
			// Configured packages that are not installed yield null and are dropped; three
			// configured with one installed takes the single-app path.
			InstalledApplication installedApp = InstalledApplicationsList.app(m_activity, data.packageId);
			if (installedApp != null)
				installedAppsList.add(installedApp);
		}
		
		if(installedAppsList.isEmpty())
		{
			m_activity.closeDefaultAppChoice();
			return;
		}

		if (installedAppsList.size() == 1)
		{
			// Storage is rewritten and the updater reloaded only when the package differs from the
			// current one, so re-selecting the current app just closes the choice.
			if(!MediaAppPackage.GetPackageName().equals( installedAppsList.get(0).packageName() ))
			{
				DefaultAppData.writePackageNameAndLabelToFile(installedAppsList.get(0), m_activity);
				m_activity.getDefaultAppUpdater().SetDefaultApp();
			}
			m_activity.closeDefaultAppChoice();
			return;
		}

		// Sorting by package name rather than label fixes the button order regardless of the
		// displayed text.
		Collections.sort(installedAppsList, (a1, a2) -> a1.packageName().compareTo(a2.packageName()));
		
		
		AlertDialog.Builder alert = new AlertDialog.Builder(
				new ContextThemeWrapper(m_activity, R.style.Theme_AppCompat_Light_Dialog_Alert));
		
		View view =  m_activity.getLayoutInflater().inflate(
				tv.sybedor.ttktv_launcher.R.layout.tv_sybedor_mediaapp_launcher_default_app, null, false);
		RadioGroup rg = view.findViewById(tv.sybedor.ttktv_launcher.R.id.radio_group);
		TextView textView = view.findViewById(tv.sybedor.ttktv_launcher.R.id.select_main_app);
		ContextThemeWrapper cw = new ContextThemeWrapper(m_activity,
				tv.sybedor.ttktv_launcher.R.style.DefaultAppRadioButton);
				
		alert.setView(view);
		
		AlertDialog dialog = alert.create();

		// The dialog is shown before its window is resized, and the sizing then uses the header
		// text's natural width.
		dialog.show();
		
		// UNSPECIFIED specs let the text view report its unconstrained width, which becomes the
		// window width while the height wraps its content.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthSpec, heightSpec);

		if (dialog.getWindow() != null)
			dialog.getWindow().setLayout(textView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
	
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				m_activity.closeDefaultAppChoice();
			}
		});
		
		
		for (final InstalledApplication app : installedAppsList)
		{
		
			RadioButton rb  = new RadioButton(cw);
			

			// An app without a label is shown by its package name instead.
			if(TextUtils.isEmpty(app.label()))
				rb.setText(app.packageName());
			else
				rb.setText(app.label());

			rb.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			rg.addView(rb);



			// The button of the currently active package starts checked and focused.
			if (MediaAppPackage.GetPackageName().equals(app.packageName()) )
			{
				rb.setChecked(true);
				rb.requestFocus();
			}

			rb.setBackground(m_activity.getResources().getDrawable(tv.sybedor.ttktv_launcher.R.drawable.radio_button));
		
			rb.setOnClickListener((clickedView)->
			{
				// The buttons are created in code, and this loop unchecks every other child
				// explicitly so that only the clicked one stays checked.
				RadioButton checkedButton = (RadioButton) clickedView;
				int childCount = rg.getChildCount();
				
				for(int i = 0; i < childCount; ++i)
				{
					View currentlyCheckedView = rg.getChildAt(i);
					
					if( (currentlyCheckedView instanceof RadioButton) && (currentlyCheckedView != checkedButton))
						((RadioButton)currentlyCheckedView).setChecked(false);
				}

				// Same guard as the single-app path: storage and the updater are touched only when
				// the package is different.
				if( !MediaAppPackage.GetPackageName().equals(app.packageName()) )
				{
					DefaultAppData.writePackageNameAndLabelToFile(app, m_activity);
					m_activity.getDefaultAppUpdater().SetDefaultApp();
				}

				m_activity.closeDefaultAppChoice();
				// Dismissing is not a cancel, so the cancel listener does not call
				// closeDefaultAppChoice a second time.
				dialog.dismiss();
			});
		}
	}

	@Override
	public void hide() {}

	/**
	 * Key-up events are never consumed by this view.
	 */
	@Override
	public boolean processKeyUp(int keyCode)
	{
		return false;
	}

	@Override
	public String getTag()
	{
		return this.getClass().getName();
	}
}
