/*
 * Shows a horizontally paged level selector, one page per game level, built from the active
 * profile's progress and the level data in the content provider. onResume rebuilds the adapter
 * each time, so scores, hits and lock states are read again after returning from a level.
 * current_level stays in its field, so the pager reopens on the last chosen page. Unlocked pages
 * start LevelActivity; locked pages shake, and the text above the pager shows how many more hits
 * unlocking needs. The static estoyVolviendoDeLevel flag is set when leaving for another screen
 * and read in onCreate to pick the slide direction.
 */
package com.mivano.quizengine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivano.languagehelper.LanguageConversor;
import com.mivano.quizengine.R;
import com.mivano.quizengine.advertisement.AdvertisementActivity;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.ColorsProviderHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.widget.AspectRatioImageView;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.dd.plist.NSDictionary;

public class LevelsActivity extends AdvertisementActivity {

	/**
	 * One-based number of the last level chosen; the pager opens at index current_level - 1, so on
	 * the first level by default.
	 */
	int current_level = 1;
	LevelsPagerAdapter levelsPagerAdapter;
	ViewPager levelsPager;
	CustomFontTextView hits_needed;
	AspectRatioImageView background_photo;
	ImageView fondo_blanco;

	ImageView levels_activity_back_button;

	RelativeLayout progBar;
	RelativeLayout activity_container;

	Animation shake;

	/**
	 * Static because it is set just before another activity starts and read by the next
	 * LevelsActivity that is created; onCreate clears it after choosing the transition.
	 */
	public static boolean estoyVolviendoDeLevel = false;

	Animation from_left_out;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// true means the user is coming back, so the screen slides in from the left; otherwise it
		// slides in from the right.
		if (estoyVolviendoDeLevel == true) {
			this.overridePendingTransition(R.anim.transition_from_left_in,
					R.anim.transition_from_right_out);
			Log.i("LevelsActivity onCreate",
					"LevelsActivity onCreate left-right");
		} else {
			this.overridePendingTransition(R.anim.transition_from_right_in,
					R.anim.transition_from_left_out);
			Log.i("LevelsActivity onCreate",
					"LevelsActivity onCreate right-left");
		}

		estoyVolviendoDeLevel = false;

		// The layout is set and its views bound before the superclass onCreate runs.
		setContentView(R.layout.levels_activity);

		progBar = (RelativeLayout) this.findViewById(R.id.progBar_include);

		activity_container = (RelativeLayout) this.findViewById(R.id.levels_activity_container);
		hits_needed = (CustomFontTextView) this
				.findViewById(R.id.levels_activity_levels_hits_needed);
		levels_activity_back_button = (ImageView) this
				.findViewById(R.id.levels_activity_back_button);
		background_photo = (AspectRatioImageView) this
				.findViewById(R.id.background_photo);
		fondo_blanco = (ImageView) this.findViewById(R.id.fondo_blanco);
		levels_activity_back_button.setSoundEffectsEnabled(false);

		initAnimations();
		super.onCreate(savedInstanceState);

	}

	public void initAnimations() {
		shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);

		from_left_out = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.transition_from_left_out);

		// When this slide-out animation ends, it opens MainActivity with the current level as the
		// "level" extra, sets the return flag and closes this screen.
		from_left_out.setAnimationListener(new Animation.AnimationListener()

		{
			public void onAnimationEnd(Animation animation) {

				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				i.putExtra("level", current_level);
				startActivity(i);
				LevelsActivity.estoyVolviendoDeLevel = true;
				finish();

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so that progress changed while playing a level shows up; the
		// progress overlay is hidden and the content shown only after the pages exist.
		populateLevelsViewPager();
		progBar.setVisibility(View.INVISIBLE);
		activity_container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}

	/**
	 * Used by both the back key (v is null) and the on-screen back button. It plays sound 1,
	 * clears the return flag and goes to MainActivity with CLEAR_TOP.
	 */
	public void onBack(View v) {
		SoundEffects.getInstance()
				.playSound(1,
						getApplicationContext());
		estoyVolviendoDeLevel = false;
		finish();
		this.overridePendingTransition(R.anim.transition_from_left_in,
				R.anim.transition_from_right_out);
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Holds per-level data in parallel arrays where index i is level i + 1, and also serves as the
	 * pager's page-change listener.
	 */
	public class LevelsPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		/**
		 * Field initializers run before the constructor body, so the level count is read and every
		 * array sized to it before initLevelPagesData fills them.
		 */
		int level_number = LevelsProviderHelper
				.getGameLevelsNumber(getContentResolver());

		boolean[] locked_levels = new boolean[level_number];
		int[] score_levels = new int[level_number];
		int[] hits_levels = new int[level_number];
		int[] hits_needed_to_unlock = new int[level_number];
		int[] total_questions_levels = new int[level_number];
		int[] primary_color_levels = new int[level_number];
		int[] secondary_color_levels = new int[level_number];
		int total_hits;
		String[] level_names = new String[level_number];

		public LevelsPagerAdapter(Context context) {
			initLevelPagesData(context);
		}

		public int getCount() {
			return level_number;
		}

		/**
		 * Each page is a freshly inflated item view, and that view is also the key object returned
		 * to the pager, which is why isViewFromObject compares them by identity.
		 */
		public Object instantiateItem(View collection, int position) {
			View currentView;
			currentView = getLayoutInflater().inflate(
					R.layout.levels_activity_pager_item, null);
			initView(currentView, position);
			((ViewPager) collection).addView((View) currentView, 0);
			return currentView;
		}

		public void initView(View view, final int pos) {
			QuizEngineButton button = (QuizEngineButton) view
					.findViewById(R.id.levels_activity_item_button);
			ProgressBar prog_bar = (ProgressBar) view
					.findViewById(R.id.levels_activity_item_level_progress_bar);
			final RelativeLayout container = (RelativeLayout) view
					.findViewById(R.id.levels_activity_item_button_container);
			CustomFontTextView levelTitle = (CustomFontTextView) view
					.findViewById(R.id.level_activity_level_title);
			CustomFontTextView questions_answered = (CustomFontTextView) view
					.findViewById(R.id.levels_activity_item_level_questions);
			CustomFontTextView score = (CustomFontTextView) view
					.findViewById(R.id.levels_activity_item_level_score);
			CustomFontTextView level_name = (CustomFontTextView) view
					.findViewById(R.id.levels_activity_item_level_name);
			ImageView locked = (ImageView) view
					.findViewById(R.id.levels_activity_item_locked_image);
			button.setColors(primary_color_levels[pos],
					secondary_color_levels[pos]);
			button.setTextColor(primary_color_levels[pos]);
			// Pages are zero-based, levels one-based.
			final int level = pos + 1;
			level_name.setText(LanguageConversor.getLevelString(
					view.getContext(), level, level_names[pos]));
			score.setText(String.valueOf(score_levels[pos]));
			// Percentage of the level's questions answered correctly; for example, 6 hits of 20
			// questions gives 6 / 20 * 100 = 30.0.
			float pro = ((float) hits_levels[pos] / (float) total_questions_levels[pos]) * 100;
			Log.d("progress",
					String.valueOf(Math
							.round(((float) hits_levels[pos] / (float) total_questions_levels[pos])) * 100));
			Log.d("progress", String.valueOf(pro));
			initProgBar(prog_bar, primary_color_levels[pos], pro);
			questions_answered
					.setText(String.valueOf(hits_levels[pos])
							+ " / "
							+ String.valueOf(total_questions_levels[pos]));
			// Only unlocked levels get a click handler. For a locked level the button is disabled,
			// and taps on the lock image shake the button container instead.
			if (locked_levels[pos] == false) {
				locked.setVisibility(View.GONE);
				button.setClickable(true);
				button.setEnabled(true);

				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Stored so the pager returns to this page when the activity resumes.
						current_level = level;

						Intent i = new Intent(getApplicationContext(),
								LevelActivity.class);
						i.putExtra("level", current_level);

						onPause();
						startActivity(i);
						estoyVolviendoDeLevel = true;
					}
				});
			} else {
				button.setEnabled(false);
				locked.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						container.startAnimation(shake);
					}
				});
			}
			drawSpecialItems(view, level);
		}

		private void drawSpecialItems(View view, int nivel) {
			if (getApplicationContext().getPackageName()
					.contains("sportsquiz")) {

				// Levels 8 and 9 show an extra image, but only in packages whose name contains
				// "sportsquiz".
				if (nivel == 8 || nivel == 9) {
					ImageView special_image = (ImageView) view
							.findViewById(R.id.sports_special_sochi);
					special_image.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void destroyItem(View collection, int position, Object o) {
			View view = (View) o;
			((ViewPager) collection).removeView(view);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// For a locked page the text reports the hits still missing; for example, 50 needed
			// minus 32 total profile hits shows 18.
			if (locked_levels[position] == true) {
				hits_needed.setVisibility(View.VISIBLE);
				long hits_neededInt = hits_needed_to_unlock[levelsPager
						.getCurrentItem()] - total_hits;
				String hits_neededString = String.format(getResources()
						.getString(R.string.level_selector_hits_needed),
						String.valueOf(hits_neededInt));
				hits_needed.setText(hits_neededString);
			} else {
				hits_needed.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state, since the adapter is rebuilt from the profile
			// on each resume.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		/**
		 * For each level it first makes sure the profile has an entry. It then reads lock state,
		 * score and hits from the profile, and question count, unlock threshold, colors and name
		 * from the content provider.
		 */
		public void initLevelPagesData(Context context) {
			NSDictionary profileData = ProgressHelper
					.getActiveProfileDict(context);
			for (int i = 0; i < this.level_number; i++) {
				ProgressHelper.existLevelOrCreate(profileData, i + 1);
				locked_levels[i] = ProgressHelper.isLevelLocked(profileData,
						i + 1);
				score_levels[i] = ProgressHelper.getLevelScore(profileData,
						i + 1);
				hits_levels[i] = ProgressHelper.getLevelHits(profileData,
						i + 1);
				total_questions_levels[i] = LevelsProviderHelper
						.getLevelQuestionNumber(getContentResolver(), i + 1);
				hits_needed_to_unlock[i] = LevelsProviderHelper
						.getLevelHitsNeeded(getContentResolver(), i + 1);
				int[] colors = ColorsProviderHelper
						.getLevelPrimaryColors(getContentResolver(), i + 1);
				// Element 1 of the provider's color pair is the primary color, used for the button
				// text and the bar; element 0 is the secondary.
				primary_color_levels[i] = colors[1];
				secondary_color_levels[i] = colors[0];
				level_names[i] = LevelsProviderHelper.getLevelName(
						getContentResolver(), i + 1);
			}
			// Saved once after the loop so that entries created by existLevelOrCreate persist.
			ProgressHelper.saveProfile(getApplicationContext(), profileData);
			// Profile-wide hit total, compared against each locked level's threshold in
			// onPageSelected.
			total_hits = ProgressHelper.getProfileTotalHits(profileData);

		}

	}

	private void populateLevelsViewPager() {
		levelsPagerAdapter = new LevelsPagerAdapter(getApplicationContext());
		levelsPager = (ViewPager) this.findViewById(R.id.levels_activity_levels_pager);
		levelsPager.setPageMargin(PagerMargin());
		levelsPager.setAdapter(levelsPagerAdapter);
		Log.i("LevelsActivity", "margin " + PagerMargin());

		// Keeps two pages on either side alive, so nearby pages are not reinflated while swiping.
		levelsPager.setOffscreenPageLimit(2);
		levelsPager.setOnPageChangeListener(levelsPagerAdapter);
		// Set after the adapter is attached so the pager can move to the remembered level.
		levelsPager.setCurrentItem(current_level - 1);

		levelsPagerAdapter.notifyDataSetChanged();

	}

	/**
	 * Returns a negative margin so that neighbouring pages overlap into view. Example: a 1080 px
	 * wide screen and a 600 px button give 600 + 162 = 762, and 1080 - 762 = 318, so the margin is
	 * -318 px.
	 */
	private int PagerMargin() {
		DisplayMetrics metrics = new DisplayMetrics();
		LevelsActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int pixel_dimension = getResources().getDimensionPixelSize(
				R.dimen.levels_activity_item_button_width);
		return -(metrics.widthPixels - (int) (pixel_dimension + (metrics.widthPixels * 0.15)));
	}

	/**
	 * Builds the bar from rounded shapes (corner radius 5) in the level color: a filled shape
	 * clipped from the left for the progress, and an outline ring with a 1 px inset for the
	 * background.
	 */
	public void initProgBar(ProgressBar prog_bar, int color, float progress) {

		float[] radii = new float[8];

		for (int i = 0; i < 8; i++) {
			radii[i] = 5;
		}

		RectF inset = new RectF(1, 1, 1, 1);
		float[] dinBorder = new float[8];
		for (int i = 0; i < 8; i++) {
			dinBorder[i] = 4;
		}

		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(radii,
				null, null));
		ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(radii,
				inset, dinBorder));
		bgDrawable.getPaint().setColor(color);
		pgDrawable.getPaint().setColor(color);

		ClipDrawable progress2 = new ClipDrawable(pgDrawable,
				Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progress2.setLevel((int) progress);
		prog_bar.setProgressDrawable(progress2);
		prog_bar.setBackgroundDrawable(bgDrawable);
		prog_bar.setProgress((int) progress);

	}

	@Override
	protected void onDestroy() {

		// Clears the drawables of the main views before the activity is torn down, then requests
		// garbage collection.
		unbindDrawables(levelsPager);
		unbindDrawables(activity_container);
		unbindDrawables(background_photo);
		unbindDrawables(fondo_blanco);

		System.gc();
		super.onDestroy();
	}

}
