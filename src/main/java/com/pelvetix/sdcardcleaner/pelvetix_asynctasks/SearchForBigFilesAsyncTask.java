/*
 * Walks one or more folder trees in the background and keeps the numOfFileToSearch largest files
 * in a list sorted by size, largest first. Each folder's share of maxProgress is split among its
 * subfolders, and leaf folders add their share to doneProgress, which is published to the callback
 * with this task's id. Symlinked folders that point inside a selected folder are skipped. A
 * cancelled task returns null.
 */
package com.pelvetix.sdcardcleaner.pelvetix_asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.FilesHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchForBigFilesAsyncTask extends AsyncTask<ISelectableFolder, Float, List<File>> {

	/**
	 * minimal size of a file in List
	 */
	long minSize = 0;

	/**
	 * List of biggest files we want to retrieve
	 */
	List<File> biggestFiles;

	int numOfFileToSearch;

	/**
	 * Progress done so far. This includes current subfolder too
	 */
	float doneProgress;

	/**
	 * This field is used to report the current progress and the result
	 */
	AsyncTaskCallback callback;

	FileFilter onlyDirectoriesFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	FileFilter notDirectoriesFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			return !pathname.isDirectory();
		}
	};

	private final int asyncTaskId;

	private final float maxProgress;

	List<ISelectableFolder> allSelectedFolders;

	public SearchForBigFilesAsyncTask(int numOfFileToSearch,
			AsyncTaskCallback callback, int asyncTaskId, float maxProgress,
			List<ISelectableFolder> allSelectedFolders) {
		biggestFiles = new ArrayList<File>(numOfFileToSearch);
		this.numOfFileToSearch = numOfFileToSearch;
		this.callback = callback;
		this.asyncTaskId = asyncTaskId;
		this.maxProgress = maxProgress;
		this.allSelectedFolders = allSelectedFolders;
	}

	@Override
	public List<File> doInBackground(ISelectableFolder... params) {

		Log.d("ASYNC TASK " + asyncTaskId + " doInBackground();",
				"No of params: " + String.valueOf(params.length));

		for (ISelectableFolder eachFolderToScan : params) {
			// The progress budget is split evenly among the parameters; the manager passes one
			// folder per task, so that folder gets the whole maxProgress.
			searchFolder(new File(eachFolderToScan.getPath()), maxProgress
					/ params.length);

			if (isCancelled()) {
				return null;
			}

		}

		return biggestFiles;
	}

	@Override
	public void onProgressUpdate(Float... progress) {
		callback.onProgressUpdate(progress[0], asyncTaskId);
	}

	@Override
	public void onPostExecute(List<File> result) {
		callback.onPostExecute(result, asyncTaskId);
	}

	private void searchFolder(File folder, float progress) {
		// A failure while resolving the link, such as from getCanonicalPath, is printed, and the
		// folder is then scanned like any other.
		try {
			// A symlink that resolves inside any selected folder is skipped, so files are not
			// counted twice and cyclic links are not followed; its share of progress counts as
			// done.
			if (FilesHelper.isSymlink(folder)
					&& isSymlinkSubfolderOfFolders(allSelectedFolders, folder)) {
				this.doneProgress += progress;
				publishProgress(doneProgress);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isCancelled()) {
			return;
		}

		// listFiles returns null if the path is not a readable directory, which the null checks
		// below handle.
		File[] directories = folder.listFiles(onlyDirectoriesFilter);

		File[] files = folder.listFiles(notDirectoriesFilter);

		if (directories != null) {
			for (File file : directories) {
				// Each subfolder gets an equal slice, e.g. a 33.3 budget with 3 subfolders gives
				// 11.1 each, so the leaves of a fully walked tree add up to the original budget.
				searchFolder(file, progress / directories.length);
			}
		}

		if (files != null) {

			for (File eachFile : files) {

				// Pre-filter: once the list is full, files smaller than the current smallest entry
				// are skipped without further work.
				if (eachFile.length() >= minSize
						|| (biggestFiles.size() < numOfFileToSearch)) {
					updateBiggestFiles(eachFile);
				}
			}

		}

		// Only folders without subfolders count their budget here, because a parent's budget was
		// already passed down to its children.
		if (directories == null || directories.length == 0) {
			this.doneProgress += progress;
		}

		publishProgress(doneProgress);

	}

	private void updateBiggestFiles(File fileToAdd) {
		long fileSize = fileToAdd.length();

		// When the list is full, a file exactly as large as the smallest entry is not added, so
		// ties do not displace existing entries.
		if ((fileSize != minSize) || (biggestFiles.size() < numOfFileToSearch)) {

			// The list is full and the new file is larger than its last entry, so that smallest
			// entry is dropped to keep the size limit.
			if (biggestFiles.size() >= numOfFileToSearch) {
				biggestFiles.remove(numOfFileToSearch - 1);
			}

			int index = biggestFiles.size();

			// Searches from the end for the insertion point after every entry at least as large.
			// For example, adding 5 to [9,5,2] stops at index 2, giving [9,5,5,2].
			while (index > 0) {
				if (biggestFiles.get(index - 1).length() >= fileSize) {
					break;
				}
				--index;
			}

			biggestFiles.add(index, fileToAdd);

			// minSize tracks the smallest kept size for the pre-filter in searchFolder.
			minSize = biggestFiles.get(biggestFiles.size() - 1).length();
		}

	}

	/**
	 * The canonical path resolves the link's target. The result is true as soon as
	 * FilesHelper.isSubfolder reports the target inside one of the selected folders.
	 */
	private boolean isSymlinkSubfolderOfFolders(
			List<ISelectableFolder> folders, File symlinkFolder)
			throws IOException {

		String symlinkPath = symlinkFolder.getCanonicalPath();
		boolean res = false;

		for (ISelectableFolder eachFolder : folders) {
			if (FilesHelper.isSubfolder(eachFolder.getPath(), symlinkPath)) {
				res = true;
				break;
			}
		}

		return res;

	}

	public static interface AsyncTaskCallback {
		void onProgressUpdate(float progress, int asyncTaskId);

		void onPostExecute(List<File> result, int asyncTaskId);
	}

}
