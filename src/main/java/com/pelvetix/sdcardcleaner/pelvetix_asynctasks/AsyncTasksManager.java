/*
 * Starts one SearchForBigFilesAsyncTask per selected folder and combines their output for a single
 * AsyncTaskManagerCallback. Each task's progress is kept in progresses and summed into
 * overallProgress. Each task's list of largest files is merged into resultFiles, and the merge
 * keeps sizes in descending order. runAsyncTasks resets this state and must come before any task
 * callback. Both task callbacks are synchronized on the shared tasksCallback object.
 */
package com.pelvetix.sdcardcleaner.pelvetix_asynctasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AsyncTasksManager {

	/**
	 * This list contains all the started tasks
	 */
	private List<SearchForBigFilesAsyncTask> asyncTasks;

	/**
	 * The progress of every task
	 */
	private float[] progresses;

	private final AsyncTaskManagerCallback callback;

	private float overallProgress;

	private final int maxProgressValue;

	private List<File> resultFiles;

	private int runningTasks;

	private int numberOfFilesToSearch;

	public AsyncTasksManager(AsyncTaskManagerCallback callback,
			int maxProgressValue) {
		this.callback = callback;
		this.maxProgressValue = maxProgressValue;
	}

	final SearchForBigFilesAsyncTask.AsyncTaskCallback tasksCallback = new SearchForBigFilesAsyncTask.AsyncTaskCallback() {
		@Override
		public synchronized void onProgressUpdate(float newProgress,
				int asyncTaskId) {

			float oldProgress = overallProgress;
			// Adds only the change since this task's previous report. For example, if task 1
			// reported 10 and now reports 15, the overall figure rises by 5 and so stays the sum
			// of all tasks.
			overallProgress += newProgress - progresses[asyncTaskId];
			progresses[asyncTaskId] = newProgress;

			// Casting truncates, so the service sees integers and updates the notification only
			// when the whole number rises, e.g. 33.9 to 34.1 gives 33 then 34.
			callback.onProgress((int) overallProgress, (int) oldProgress);

		}

		@Override
		public synchronized void onPostExecute(List<File> result,
				int asyncTaskId) {
			// The first list to arrive is taken as is. Later lists are merged with the longer one
			// first, because mergeResults rejects a shorter first argument.
			if (resultFiles == null) {
				resultFiles = result;
			} else if (resultFiles.size() > result.size()) {
				resultFiles = mergeResults(resultFiles, result);
			} else {
				resultFiles = mergeResults(result, resultFiles);
			}
			runningTasks--;
			// With an empty folder list, runningTasks starts at 0 and no task runs, so
			// onAllTasksFinished is never called.
			if (runningTasks == 0) {
				callback.onAllTasksFinished(resultFiles);
			}
		}
	};

	public void runAsyncTasks(List<ISelectableFolder> folders,
			int numberOfFilesToSearch) {
		this.numberOfFilesToSearch = numberOfFilesToSearch;
		progresses = new float[folders.size()];
		overallProgress = 0;
		runningTasks = folders.size();
		asyncTasks = new ArrayList<SearchForBigFilesAsyncTask>();

		for (int i = 0; i < folders.size(); i++) {

			// Each task gets an equal share of the progress scale, e.g. 100 / 3 = 33.33 for three
			// folders. It also gets every folder, for its symlink checks.
			SearchForBigFilesAsyncTask task = new SearchForBigFilesAsyncTask(
					numberOfFilesToSearch, tasksCallback, i, (float) maxProgressValue
							/ folders.size(), folders);

			ISelectableFolder currentFolder = folders.get(i);
			asyncTasks.add(task);

			// From Honeycomb on, run the tasks in parallel on the thread pool

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				task.execute(currentFolder);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						currentFolder);
			}

		}
	}

	public void cancelAllAsyncTasks() {
		if (asyncTasks != null) {
			for (SearchForBigFilesAsyncTask oneTask : asyncTasks) {
				oneTask.cancel(true);
			}
		}
	}
	/**
	 * Merges two lists sorted by size in descending order. If result1 already holds at least
	 * numberOfFilesToSearch files, the output has result1's length, and ties go to result2.
	 * Otherwise it stops at numberOfFilesToSearch files or when both lists run out. For example,
	 * with a limit of 3, lists [9,5] and [7] give [9,7,5].
	 */
	private List<File> mergeResults(List<File> result1, List<File> result2) {

		if (result2.size() > result1.size()) {
			throw new IllegalArgumentException(
					"Argument result1 must have bigger size than argument result2");
		}

		List<File> newResult = new ArrayList<File>(result1.size());

		int i = 0, j = 0;
		if (result1.size() >= numberOfFilesToSearch) {
			while (newResult.size() != result1.size()) {
				if (result2.size() <= j
						|| result1.get(i).length() > result2.get(j).length()) {
					newResult.add(result1.get(i));
					i++;
				} else {
					newResult.add(result2.get(j));
					j++;
				}
			}
		} else {
			int r1Size = result1.size();
			int r2Size = result2.size();

			while (newResult.size() != numberOfFilesToSearch && (i < r1Size || j < r2Size)) {
				if (i < r1Size) {

					if (j < r2Size) {
						if (result1.get(i).length() > result2.get(j).length()) {
							newResult.add(result1.get(i));
							i++;
						} else {
							newResult.add(result2.get(j));
							j++;
						}
					} else {
						newResult.add(result1.get(i));
						i++;
					}
				} else {
					newResult.add(result2.get(j));
					j++;
				}
			}
		}

		return newResult;

	}

	public static interface AsyncTaskManagerCallback {
		void onProgress(int currentProgress, int oldProgress);

		void onAllTasksFinished(List<File> result);
	}
}
