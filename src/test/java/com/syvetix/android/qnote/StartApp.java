package com.syvetix.android.qnote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnotelite.app.QNoteLiteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host: Robolectric creates the application from the manifest and launches
 * HomeActivity through its MAIN intent; then it prints what the screen shows.
 * Run: mvn -B -q test -Dtest=StartApp#start -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 * The lite app: the same with -Dtest=StartApp#startLite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		showMainScreen();
	}

	/** The lite build: Robolectric creates QNoteLiteApplication in place of the manifest's application. */
	@Test
	@Config(application = QNoteLiteApplication.class)
	public void startLite() {
		showMainScreen();
	}

	private static void showMainScreen() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.syvetix.android.qnote", HomeActivity.class.getName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + home.getTitle());
		print(home.getWindow().getDecorView());
	}

	/** Prints the rows of every visible list. */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, (ViewGroup) view);
				System.out.println((adapter.isEnabled(i) ? "  " : "# ") + text(row));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
		}
		return s.toString().trim();
	}
}
