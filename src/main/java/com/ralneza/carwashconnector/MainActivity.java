package com.ralneza.carwashconnector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ralneza.carwashconnector.onboarding.Intro;
import com.ralneza.carwashconnector.xml.CheckCodeOutgoingXML;
import com.ralneza.carwashconnector.xml.GetCodeTypeListOutgoingXML;
import com.ralneza.carwashconnector.xml.VerifyCodeOutgoingXML;

/**
 * Splash activity: shows a debug startup dialog, optionally the safety warning, then starts a
 * server check of the saved code before leaving for the main tabs or the intro.
 */
public class MainActivity extends Activity implements MobileCloudListener
{
	/**
	 * In milliseconds; used by startStartupDelay to hold the splash when the server answered
	 * within 20 ms.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 750;	//lets user see the splash screen
	// This is for debugging.
	private final boolean debugMode = true;

	// The type of communication request need to be made
	private final int CHECK_CODE = 0;
	/**
	 * These ids are passed to the async task so onCommComplete can tell which request finished.
	 */
	private final int GET_CODE_TYPE_LIST = 1;
	private final int GET_SITE_LIST = 2;
	private final int GET_DISTANCE_MATRIX = 3;

	/**
	 * Set before dontDriveWarning runs; when true a placeholder code is written so the migration
	 * path in checkCode picks it up.
	 */
	private boolean startingFromOldApp = false;

	/**
	 * Set in checkCode just before the request is sent; startStartupDelay measures elapsed time
	 * from here.
	 */
	private long getCodeStartTime = 0;

	public void setStartingFromOldApp(boolean startingFromOldApp)
	{
		this.startingFromOldApp = startingFromOldApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash_screen);

		DebugStartupDialog startupDialog = new DebugStartupDialog(this);
		startupDialog.setCancelable(false);
		startupDialog.setOnDismissListener(d -> dontDriveWarning());
		startupDialog.show();
	}
	
	/**
	 * Order matters: the placeholder code must be stored before checkCode reads saved_code_0, and
	 * checkCode runs here only once the warning has already been accepted.
	 */
	public void dontDriveWarning()
	{
		// if we came from old app, save a dummy code so we dont show splash screen.
		if (startingFromOldApp)
		{
			SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(getString(R.string.saved_code_0), "123123123123123");
			editor.commit();
		}

		// When the warning has not been completed, checkCode is not called here, so the server
		// request waits on the dialog.
		if (!Persistence.isSafetyWarningCompleteInPreferences(this))
		{
			DontDriveWarningDialog dialog = new DontDriveWarningDialog(this);
			dialog.setCancelable(false);
			dialog.setOnDismissListener(d -> checkCode());
			dialog.show();
		}
		else
			this.checkCode();
	}

	// checks code/email/password with the server.
	public void checkCode()
	{
		// Found a saved code
		// TODO: delete this is we are live....
		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		// An empty default means "no old-model code"; a stored empty string behaves the same.
		String savedCode = sharedPref.getString(getString(R.string.saved_code_0), "");
		// if there is a saved code we are migration from the old data model.  
		if (!savedCode.isEmpty())
		{
			// The old key is removed after copying so the migration happens once; a later call
			// finds it empty and skips this.
			Persistence.setCodeInPreferences(this, savedCode);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove(getString(R.string.saved_code_0));
			editor.commit();
		}

		// new data model
		// remember when you started.  So you don't display the splash screen if you are done loading data.
		getCodeStartTime = System.currentTimeMillis();
		
		// With a code, verify or check it; without one, fetch the code type list instead. Both
		// answers arrive in onCommComplete with the matching id.
		if (!Persistence.getCodeFromPreferences(this).isEmpty())
		{
			String requestXML;

			// If there is an email and password- call verify using email and password, otherwise just call check code
			if (!Persistence.getEmailFromPreferences(this).isEmpty())
				requestXML = new VerifyCodeOutgoingXML(Persistence.getEmailFromPreferences(this), Persistence.getPasswordFromPreferences(this), Persistence.getCodeFromPreferences(this)).toString();
			else
				requestXML = new CheckCodeOutgoingXML(Persistence.getCodeFromPreferences(this)).toString();

			MobileCloudCommunication httpPostAsyncTask = new MobileCloudCommunication();
			httpPostAsyncTask.setListener(this);
			httpPostAsyncTask.setId(CHECK_CODE);
			httpPostAsyncTask.execute(requestXML);
		}
		else
		{
			GetCodeTypeListOutgoingXML requestXML = new GetCodeTypeListOutgoingXML();
			MobileCloudCommunication httpPostAsyncTask = new MobileCloudCommunication();
			httpPostAsyncTask.setListener(this);
			httpPostAsyncTask.setId(GET_CODE_TYPE_LIST);
			httpPostAsyncTask.execute(requestXML.toString());
		}			
	}

	// If the code check returned almost immediately, keep the splash screen up a little longer.
	public void startStartupDelay()
	{
		// Elapsed time under 20 ms counts as "returned almost immediately"; in that case the
		// splash is held for SPLASH_DISPLAY_LENGTH more on a background thread.
		if (System.currentTimeMillis() - getCodeStartTime < 20)
		{
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(SPLASH_DISPLAY_LENGTH);
						// Runs on the background thread, not the UI thread, when the delay path is
						// taken.
						checkForExpiredCode();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		else
			checkForExpiredCode();
	}

	private void checkForExpiredCode()
	{
		exitSplashScreen();
	}


	private void exitSplashScreen()
	{
		// Posted to the UI thread because it can be reached from the delay thread; finish() keeps
		// the splash out of the back stack.
		this.runOnUiThread(new Runnable(){
			public void run(){
				//check and see if we have been through the on boarding process.  If so go straight to main screen.
				if (Persistence.isOnboardingCompleteInPreferences(MainActivity.this))
				{
					Intent mainIntent = new Intent(MainActivity.this, MainTabs.class);
					startActivity(mainIntent);
					finish();
				}
				else
				{
					Intent mainIntent = new Intent(MainActivity.this, Intro.class);
					startActivity(mainIntent);
					finish();
				}
			}
		});
	}
		

	
	// what to do once async server call is complete.  Called by Asynctask once onPostExecute is called.	
	@Override
	public void onCommComplete(int id, boolean success, String result) 
	{
		startStartupDelay();
	}
}
