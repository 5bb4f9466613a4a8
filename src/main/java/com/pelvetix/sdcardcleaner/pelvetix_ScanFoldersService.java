/*
 * Runs a bound background service that searches the selected folders for their largest files and
 * reports progress and the final list. A client binds through LocalBinder, calls setCallback, then
 * startScanning, which takes a partial wake lock, goes foreground with a progress notification and
 * hands the folders to an AsyncTasksManager. The manager's callback forwards progress to the
 * client and the notification, and on completion drops foreground, shows a finished notification,
 * delivers the result and releases the lock. onDestroy cancels any running tasks and releases the
 * lock if a scan is cut short.
 */
package com.pelvetix.sdcardcleaner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelvetix.sdcardcleaner.pelvetix_asynctasks.AsyncTasksManager;
import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.NotificationsHelper;

import java.io.File;
import java.util.List;

public class pelvetix_ScanFoldersService extends Service {

	public static final String KEY_PROGRESS = "key_progress";
	/**
	 * Progress scale shared by the manager and the notification, so every reported progress value
	 * runs from 0 to 100.
	 */
	public static final int MAX_PROGRESS = 100;

	/**
	 * Indicates whether the scanning is finished or not
	 */
	public static boolean IS_SCANNING = false;

	/**
	 * Selected folders to search on their subfolders
	 */
	List<ISelectableFolder> selectedFolders;

	private PowerManager.WakeLock wakeLock;

	private final IBinder localBinder = new LocalBinder();

	AsyncTasksManager tasksManager;

	private ScaningCallback callback;

	public static final String KEY_FOLDERS_TO_SEARCH = "key_folders_to_search";

	@Override
	public void onCreate() {
		// The wake lock is created once per service instance and only acquired while a scan runs;
		// a partial lock keeps the CPU working with the screen off.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"My Tag");

	}

	public void setCallback(ScaningCallback callback) {
		this.callback = callback;
	}

	public List<ISelectableFolder> getFoldersThatAreBeingScanned() {
		return selectedFolders;
	}

	public void startScanning(List<ISelectableFolder> selectedFolders,
			final int numberOfFilesToSearch) {

		IS_SCANNING = true;
		this.selectedFolders = selectedFolders;
		// Wake locks are reference counted by default, so checking isHeld keeps at most one hold,
		// and the single release at the end of the scan frees it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		final NotificationsHelper notificationsHelper = new NotificationsHelper(
				this);
		startForeground(NotificationsHelper.NOTIFICATION_ID, notificationsHelper
				.createNotificationWithIntentForOngoingSearch(MAX_PROGRESS));

		// A new manager replaces any earlier one on each call, so only the latest scan can be
		// cancelled from onDestroy.
		tasksManager = new AsyncTasksManager(
				new AsyncTasksManager.AsyncTaskManagerCallback() {

					@Override
					public void onProgress(int progress, int oldProgress) {

						if (callback != null) {
							callback.onProgressUpdate(progress);
						}

						// The notification is touched only when the whole-number progress rises.
						if (progress > oldProgress) {
							notificationsHelper
									.updateProgressOfOngoingNotification(progress);
						}

					}

					@Override
					public void onAllTasksFinished(List<File> result) {
						IS_SCANNING = false;
						// Passing true removes the ongoing progress notification before the
						// finished notification is shown.
						pelvetix_ScanFoldersService.this.stopForeground(true);

						notificationsHelper
								.createAndShowSearchFinishedNotificationWithIntent(result);

						if (callback != null) {
							callback.onScanningFinished(result);
						}
						if (wakeLock.isHeld()) {
							wakeLock.release();
						}

					}
				}, MAX_PROGRESS);

		tasksManager.runAsyncTasks(selectedFolders, numberOfFilesToSearch);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}

	public class LocalBinder extends Binder {
		public pelvetix_ScanFoldersService getService() {
			return pelvetix_ScanFoldersService.this;
		}
	}

	@Override
	public void onDestroy() {
		if (tasksManager != null) {
			tasksManager.cancelAllAsyncTasks();
		}
		IS_SCANNING = false;
		// The isHeld check avoids releasing a lock that the scan's completion callback has already
		// released.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	interface ScaningCallback {
		void onProgressUpdate(int progress);

		void onScanningFinished(List<File> result);
	}
}
