/*
 * Loads and saves a widget group as JSON in a per-login file named configWidgets.txt under
 * ConnexoonPaths.FILE_PATH. A read parses the file text into a WidgetGroup and returns null on
 * empty or unparsable content. A save writes the group last given to setWidgetGroup on an
 * AsyncTask, then tells the listener on the main thread. Each read, and each save before its
 * write, rewrites both the static Connexoon.WidgetsLogin and FILE_PATH_WIDGET, so the path in use
 * follows the latest call.
 */
package com.lorvivik.connexoon.widgets;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarefen.epos.manager.EPOSManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonPaths;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnexoonWidgetManager implements EPOSManager
{
	/**
	 * When true, save writes nothing. It is public and static, so any code can block saves for
	 * every instance.
	 */
	public static boolean BLOCK_ALL = false;
	/**
	 * Built from whatever Connexoon.WidgetsLogin holds when the instance is made. Each read and
	 * each save rebuilds it before use.
	 */
	public String FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
	private WidgetGroup group = null;


	/**
	 * Creates the shared instance on the first call. The constructor is public, so other instances
	 * can exist beside it.
	 */
	public static ConnexoonWidgetManager getInstance()
	{
		if (sInstance == null)
			sInstance = new ConnexoonWidgetManager();
		return sInstance;
	}

	private static ConnexoonWidgetManager sInstance;

	@Override
	public void clear()
	{

	}

	@Override
	public void initialize()
	{

	}

	public ConnexoonWidgetManager()
	{
	}

	/**
	 * Reloads the login from the stored preference first, so the file follows the current
	 * preference and not a stale static value.
	 */
	public WidgetGroup getConfigFromMemory()
	{
		Connexoon.WidgetsLogin = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
		FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
		return getConfigFromMemory(Connexoon.WidgetsLogin);
	}

	public WidgetGroup getConfigFromMemory(String login)
	{
		return getConfigFromMemory(login, null);
	}

	/**
	 * A non-null folder replaces the login as the directory name, yet WidgetsLogin is still set to
	 * login. For example, login "a" with folder "b" reads FILE_PATH + "b/configWidgets.txt".
	 */
	public WidgetGroup getConfigFromMemory(String login, String folder)
	{
		Connexoon.WidgetsLogin = login;
		FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + (folder == null ? Connexoon.WidgetsLogin : folder)
				+ "/configWidgets.txt";

		File file = new File(FILE_PATH_WIDGET);
		String string = FileUtils.getStringFromFile(file);

		// A missing or empty file gives null, the same result as malformed JSON, so callers can't
		// tell the two apart.
		if (TextUtils.isEmpty(string))
			return null;

		try
		{
			JSONObject jsonObject = new JSONObject(string);
			return new WidgetGroup(jsonObject);
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Enregistre en mémoire le groupe de widgets
	 */
	public void setWidgetGroup(WidgetGroup group)
	{
		this.group = group;
	}

	/**
	 * Unless a group is set, BLOCK_ALL is false and Connexoon.widgets is true, the call does
	 * nothing and the listener is never called.
	 */
	public void save(WidgetSaveListener listener)
	{
		if (group != null && !BLOCK_ALL && Connexoon.widgets)
		{
			SaveEffect saveEffect = new SaveEffect(listener);
			saveEffect.execute();
		}
	}

	private class SaveEffect extends AsyncTask<Void, Void, Void>
	{
		private WidgetSaveListener mListener = null;
		private String mPath = null;

		public SaveEffect(WidgetSaveListener listener)
		{
			// The path is rebuilt on the calling thread before the background write starts, and kept
			// for that write.
			Connexoon.WidgetsLogin = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
			FILE_PATH_WIDGET = ConnexoonPaths.FILE_PATH + Connexoon.WidgetsLogin + "/configWidgets.txt";
			mPath = FILE_PATH_WIDGET;
			mListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The group field is read when the background write runs, not when the task is
			// created. A setWidgetGroup call made in between is the one that gets written.
			if (group != null)
			{

				FileUtils.saveToMemory(mPath, group.toJSON());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			if (mListener != null)
				mListener.onSaved();
			// Dropping the reference lets the listener be released once it has been told.
			mListener = null;
		}
	}

	public interface WidgetSaveListener
	{
		public void onSaved();
	}
}
