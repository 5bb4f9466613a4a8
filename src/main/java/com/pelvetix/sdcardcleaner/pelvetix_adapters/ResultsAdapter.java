/*
 * Supplies the rows of a list view that shows the scan results, one row per file, sorted as the
 * caller passed them. Each row shows the file's name, its parent path, its readable size, and a
 * category tag and icon taken from FileTypeHelper. Rows are recycled through a ViewHolder kept in
 * the view's tag. remove animates a row off screen and only then deletes the file from the list.
 */
package com.pelvetix.sdcardcleaner.pelvetix_adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetix.sdcardcleaner.R;
import com.pelvetix.sdcardcleaner.pelvetix_formatters.FileSizeFormatter;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.FileTypeHelper;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.FilesHelper;

import java.io.File;
import java.util.List;

public class ResultsAdapter extends BaseAdapter {

	/**
	 * Same list object as passed in, so remove also changes the caller's list.
	 */
	List<File> result;
	Context context;
	LayoutInflater layoutInflater;

	public ResultsAdapter(Context context, List<File> result) {
		layoutInflater = LayoutInflater.from(context);
		this.result = result;
		this.context = context;
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int i) {
		return result.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and view lookups happen only for new rows; a recycled row reuses the holder
		// stored in its tag and only rebinds the data.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_result,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		File file = (File) getItem(position);

		holder.fileNameText.setText(file.getName());
		holder.filePathText.setText(FilesHelper
				.getFileAbsolutePathWithoutFileName(file));
		holder.fileSizeText.setText(FileSizeFormatter.readableFileSize(file
				.length()));

		FileTypeHelper.FileTypeBundle fileTypeBundle = FileTypeHelper.getFileTypeBundle(file);

		holder.tagText.setText(fileTypeBundle.categoryName);
		holder.imageIcon.setImageDrawable(context.getResources().getDrawable(
				fileTypeBundle.iconDrawable));
		holder.tagBackgroundImage
				.setBackgroundResource(fileTypeBundle.tagBackgroundDrawable);

		return convertView;
	}

	/**
	 * view must be the row currently showing fileToRemove, because the slide-out runs on that view
	 * while the list is changed later.
	 */
	public void remove(final File fileToRemove, final View view) {

		final Animation animation = AnimationUtils.loadAnimation(context,
				android.R.anim.slide_out_right);
		view.startAnimation(animation);
		// The Handler binds to the calling thread's looper, so this must run on the UI thread. The
		// delay equals the animation length, so the data changes only after the slide-out.
		// Cancelling the animation afterwards clears it, so the recycled view does not stay off
		// screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				result.remove(fileToRemove);
				notifyDataSetChanged();
				animation.cancel();
			}
		}, animation.getDuration());
	}

	private class ViewHolder {

		private final ImageView imageIcon;
		private final TextView fileNameText;
		private final TextView filePathText;
		private final TextView fileSizeText;
		private final RelativeLayout tagBackgroundImage;
		private final TextView tagText;

		public ViewHolder(View view) {
			fileNameText = view.findViewById(R.id.text_file_name);
			filePathText = view.findViewById(R.id.text_full_path);
			fileSizeText = view.findViewById(R.id.text_file_size);
			imageIcon = view.findViewById(R.id.image_file_icon);
			tagBackgroundImage = view
					.findViewById(R.id.layout_bg_tag);
			tagText = view.findViewById(R.id.text_tag);
		}
	}
}
