package com.mivano.quizengine.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;

/**
 * One page of the level grid, over a questiongroup cursor (_id, ZIMAGE, ZCORRECT_ANSWER, ZLEVEL,
 * ZQ_ID). Each cell (level_activity_grid_item) is tagged with its ZQ_ID, which LevelActivity
 * finds with findViewWithTag, and shows the logo drawable named after the id (spaces become
 * underscores) with the mark of the question's status in the profile: correct shows the tick and
 * greys the logo, almost and incorrect show their marks, anything else shows none.
 */
public class QuizEngineCursorAdapter extends CursorAdapter {

	// A page holds 20 logos in COLUMNS columns.
	static final int COLUMNS = 4;
	static final int ROWS = 5;

	private int mLevel;
	private NSDictionary mProfileData;
	private int mCellHeight;

	/**
	 * Cells are as high as a fifth of the grid, but no higher than a quarter of the screen width;
	 * with no grid height yet they wrap their content.
	 */
	public QuizEngineCursorAdapter(Context context, Cursor c, int level, NSDictionary profileData,
			DisplayMetrics metrics, int gridHeight) {
		super(context, c, false);
		mLevel = level;
		mProfileData = profileData;
		mCellHeight = gridHeight > 0
				? Math.min(gridHeight / ROWS, metrics.widthPixels / COLUMNS)
				: AbsListView.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View cell = LayoutInflater.from(context).inflate(R.layout.level_activity_grid_item, parent, false);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
		return cell;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String questionId = cursor.getString(cursor.getColumnIndex("ZQ_ID"));
		view.setTag(questionId);

		ImageView logo = (ImageView) view.findViewById(R.id.image_logo);
		ImageView complete = (ImageView) view.findViewById(R.id.image_complete);
		ImageView error = (ImageView) view.findViewById(R.id.image_error);
		ImageView almost = (ImageView) view.findViewById(R.id.image_almost);

		int imageId = context.getResources().getIdentifier(questionId.replace(" ", "_"), "drawable",
				context.getPackageName());
		logo.setImageResource(imageId);

		int status = ProgressHelper.getQuestionStatus(mProfileData, mLevel, questionId);
		complete.setVisibility(status == ProgressHelper.STATUS_CORRECT ? View.VISIBLE : View.GONE);
		almost.setVisibility(status == ProgressHelper.STATUS_ALMOST ? View.VISIBLE : View.GONE);
		error.setVisibility(status == ProgressHelper.STATUS_INCORRECT ? View.VISIBLE : View.GONE);
		Drawable drawable = logo.getDrawable();
		if (status == ProgressHelper.STATUS_CORRECT && drawable != null) {
			// mutate, so the grey does not reach other users of the same drawable.
			logo.setImageDrawable(QuizEngineActivity.convertToGrayscale(drawable.mutate()));
		}
	}
}
