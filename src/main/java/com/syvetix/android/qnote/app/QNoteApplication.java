/*
 * Prepares the app process. It opens the database singleton and builds the content store on it,
 * and when the version code changes it replaces the bundled manual note. It then starts an
 * asynchronous license check; the inner callback records the result in LicenseFlags and cancels
 * the waiting toast. The static database field is used by createManualNote and onTerminate, so
 * onCreate must run before either.
 */
package com.syvetix.android.qnote.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.o;
import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class QNoteApplication extends Application {
	static private DbPersistence database = null;
	private ContentStore noteRepository;
	private final String tag = "QNoteApplication";
	private LicenseChecker mChecker;	
	private MyLicenseCheckerCallback mLicenseCheckerCallback;
	private Toast toast = null;
	
	
	public QNoteApplication() {
		DebugLog.debug(tag, "constructor");		
	}


	/**
	 * Reads the asset manual/Manual.html as UTF-8 in 1024-char chunks and inserts it as a note
	 * titled "QNote Manual V" plus the version name. It then calls updateNotePinned and
	 * updateNoteMode with 1. Returns the new id, or -1 if an IOException interrupts the work.
	 */
	private long createManualNote(String version) {
		DebugLog.debug(tag, "createManualNote: version="+version);
		long id=-1;
		try {
			AssetManager assetManager = getAssets();
			InputStream istr = assetManager.open("manual/Manual.html");
			if (istr != null) {
			    String str;
			    Writer writer = new StringWriter();
			    char[] buffer = new char[1024];
			    BufferedReader reader = new BufferedReader(new InputStreamReader(istr, "UTF-8"));

			    while (true){
			        int n = reader.read(buffer);
			            
			        if (n==-1){
			            break;
			        }
			        writer.write(buffer, 0, n);
			    }
			    
				str = writer.toString();

		        id = database.insertNote(0L,"QNote Manual V" + version,str);
				database.updateNotePinned(id, 1);
				database.updateNoteMode(id, 1);
			}

			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void onCreate() {
		DebugLog.debug(tag, "onCreate:");
		database = DbPersistence.getInstance(getBaseContext());
		noteRepository = ContentStore.initInstance(database);
		final SharedPreferences prefs = getSharedPreferences("QNotePrefs",MODE_PRIVATE);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersion = pInfo.versionCode;
			// Because the default is 1, a fresh install whose versionCode differs from 1 counts as
			// a version change and gets the manual on first launch; a first install with
			// versionCode 1 does not.
			int prevCode = prefs.getInt("APP_VERSION_CODE",1);

			if(prevCode != currentVersion){
				DebugLog.debug(tag,  "New QNote version");
				// Is -1 when no manual id has been stored; that value is still passed to
				// deleteNote below.
				long prevNoteId = prefs.getLong("MANUAL_NOTE_ID", -1);
				// On upgrade, create a manual for the current version of Q-Note, and delete the old manual...
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("APP_VERSION_CODE",currentVersion);
				edit.putBoolean("NEW_VERSION",true);
				long manualNoteId = createManualNote(pInfo.versionName);
				// The old manual is deleted and its id replaced only after a successful insert, so
				// a failed read keeps the previous manual. APP_VERSION_CODE and NEW_VERSION are
				// committed either way.
				if(manualNoteId != -1){
					long now = System.currentTimeMillis();
					database.insertActivity(
						getResources().getString(R.string.read_manual), now+ 5*60*1000, 0L, 0L, manualNoteId);
					database.deleteNote(prevNoteId);	
					edit.putLong("MANUAL_NOTE_ID",manualNoteId);
				}
				edit.commit();
			}
			String deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );

			
	        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	        // Try to use more data here. ANDROID_ID is a single point of attack.
	        mChecker = new LicenseChecker(
	            this, new o(
	                this,
	                new AESObfuscator(
	                	obfuscationSalt,
	                	getPackageName(),
	                	deviceId)),
	        		"YOUR_LICENSE_PUBLIC_KEY");

	        // The toast is kept in a field so the callback methods can cancel it when a response
	        // arrives.
	        toast = Toast.makeText(this, R.string.label_licensecheck,10);
	
	        toast.show();
        	// checkAccess returns before any result; until a callback method runs, LicenseFlags
        	// keep their initial false values.
        	mChecker.checkAccess(mLicenseCheckerCallback);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		super.onCreate();
	}
	
	/**
	 * a clears licenseUnknown and licenseRejected and cancels the toast. b sets licenseRejected
	 * only for reason 561 but cancels the toast in every case. c only logs, leaving the flags and
	 * the toast as they were.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void a(int policyReason) {
			DebugLog.debug(tag,"Allow");
			toast.cancel();
			LicenseFlags.licenseUnknown = false;
			LicenseFlags.licenseRejected = false;
		}
	
		public void b(int policyReason) {
			DebugLog.debug(tag,"dontAllow");
			// Policy.NOT_LICENSED
	        if (policyReason == 561){
				LicenseFlags.licenseUnknown = false;
				LicenseFlags.licenseRejected = true;
	        }
			toast.cancel();
		}
	
		public void c(int errorCode) {
			DebugLog.error(tag,"MyLicenseCheckerCallback: applicationError errorcode="+errorCode);
		}
	}

	@Override
	public void onTerminate() {
		// Closes the shared database and releases the checker created in onCreate; both fields
		// assume onCreate completed.
		database.close();
		mChecker.onDestroy();
		super.onTerminate();
	}
	
    private static final byte[] obfuscationSalt = new byte[] { 
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0};

}
