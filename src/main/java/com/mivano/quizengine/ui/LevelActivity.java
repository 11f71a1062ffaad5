/*
 * Shows one level of the quiz as pages of question tiles and opens a question when a tile is
 * tapped. Setup is put off until the window first gets focus, when the pager has a height: it
 * counts the level's questions, builds a pager adapter with one grid page per 20 questions, and a
 * 500 ms timer then attaches the adapter and styles the page indicator. Each page runs its own
 * cursor query, and that cursor is closed when the page is destroyed. The answer comes back
 * through onActivityResult, which updates the tapped tile's status marks, and time spent is saved
 * to the active profile on focus changes and on pause.
 */
package com.mivano.quizengine.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivano.languagehelper.LanguageConversor;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.QuizEngineCursorAdapter;
import com.mivano.quizengine.advertisement.AdvertisementActivity;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.ColorsProviderHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.provider.ProviderContract;
import com.mivano.quizengine.starsflakes.FlakeView;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.dd.plist.NSDictionary;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

public class LevelActivity extends AdvertisementActivity {

	/**
	 * Clase LevelActivity. La actividad debe de recibir un valor de nivel,
	 * para poder saber que información mostrar. Por default, la actividad
	 * carga la primera página de logos.
	 * 
	 * La clase está basada en ViewPager y el PagerAdapter.
	 * 
	 * La clase tiene direccionamiento a otras actividades.
	 */
	
	ImageView backButton, level_activity_back_button, logo_play_lock;
	RelativeLayout activity_container;
	CustomFontTextView levelTextView;
	CirclePageIndicator titleIndicator;
	GridView gridViewPager;
	LevelPagerAdapter pagerAdapter;
	ViewPager levelPager;
	ProgressHUD mProgressHUD;

	CountDownTimer timer;
	FlakeView flakeView;
	Cursor levelCursor;
	Handler mHandler;
	byte[] logoBlob, fullLogoBlob;

	int level;
	int level_number;
	int current_page = 0;
	boolean ended = false;
	boolean animationInProgress = false;
	boolean vistasInicializadas = false;
	boolean esperandoRespuesta = false;
	String player_answer;
	public NSDictionary profileData;
	
	static String questionId = null;
	long level_start_time,level_finish_time;	
	float level_elapsed_time;

	
	//Dialog button colors
	private int DIALOG_BUTTON_COLOR = Color.argb(153, 0, 0, 0);
	/**
	 * Alpha 153 of 255 gives about 60% opacity, for both the neutral and the green dialog button.
	 */
	private int DIALOG_ACCEPT_BUTTON_COLOR = Color.argb(153, 0, 255, 0);
	
	int[] hits_needed_to_unlock;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The pending transition is set before the layout so the level slides in from the right.
		overridePendingTransition(R.anim.transition_from_right_in,R.anim.transition_from_left_out);
		setContentView(R.layout.level_activity);
		super.onCreate(savedInstanceState);

		// The starting intent must carry extras, or b is null here; a missing "level" key reads as
		// 0.
		Bundle b = getIntent().getExtras();
		level = b.getInt("level");
		
		FlurryAgent.onStartSession(getApplicationContext(), "FLURRY_API_KEY_PLACEHOLDER");
		String userID = "android_id";
		FlurryAgent.setUserId(userID);
	}

	@Override
	public void onDestroy() {
  
		// Closes the analytics session that onCreate opened.
		FlurryAgent.onEndSession(getApplicationContext());
		unbindDrawables(gridViewPager);

		System.gc();

		super.onDestroy();
	}
	//Boton back del activity
	public void onBack(View view) {
		// Finishes this screen and reopens the levels list; FLAG_ACTIVITY_CLEAR_TOP brings back an
		// existing list in the task instead of stacking a new one. The view argument is not read,
		// so onBackPressed can pass null.
		overridePendingTransition(R.anim.transition_from_left_in,R.anim.transition_from_right_out);
		SoundEffects.getInstance().playSound(1, getApplicationContext());
		finish();
		Intent subActivity = new Intent(getApplicationContext(),
				LevelsActivity.class);
		subActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(subActivity);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		level_activity_back_button = (ImageView) findViewById(R.id.level_activity_back_button);	
		level_activity_back_button.setSoundEffectsEnabled(false);
		// Reloaded on every resume so tiles and time saving use the profile as it is after a
		// question screen.
		profileData = ProgressHelper.getActiveProfileDict(this.getApplicationContext());

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		levelPager = (ViewPager) findViewById(R.id.level_activity_level_pager);
		// Read here because the pager has been laid out by the time the window has focus; at
		// onCreate its height would still be 0.
		final int heighOfGridView = levelPager.getHeight();
		
		// initViews sets this flag, so the loading HUD, adapter and timer are created only on the
		// first focus change.
		if (!vistasInicializadas) {
		
			mProgressHUD = ProgressHUD.show(this, getString(R.string.hud_loading), true, false,null);

			
			initViews();
			if (mHandler == null) {
				mHandler = new Handler();
			}
			
			populateLevelGridView(heighOfGridView);
			// Waits 500 ms in one tick before the task attaches the adapter; the HUD shown above
			// stays up until then.
			timer = new CountDownTimer(500, 500) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					new loadLogosAsyncTask(levelPager, pagerAdapter)
							.execute();
				}
			}.start();
			
			
			level_start_time = System.currentTimeMillis();
		}

		// Runs on every focus change, the first included, when the start time was just set and the
		// recorded interval is close to 0.
		SaveTime();
	}
	
	@Override
	public void onPause(){
		
		SaveTime();
		super.onPause();
	}
	
	
	private void SaveTime(){
		
		level_finish_time = System.currentTimeMillis();	
		// Milliseconds to seconds, e.g. 90500 ms between start and finish gives 90.5.
		level_elapsed_time = (float) (level_finish_time-level_start_time)/1000;
		Log.i("SaveTIme","SaveTIme:"+level_elapsed_time);
		
		profileData = ProgressHelper.updateGameElapsedTime(profileData, level, level_elapsed_time);
		ProgressHelper.saveProfile(getApplicationContext(), profileData);
		// Restarting the clock means the next save measures only the time after this one.
		level_start_time = System.currentTimeMillis();
	}
	
	private void populateLevelGridView(int heighOfGridView) {
		
		levelCursor = getContentResolver().query(
				ProviderContract.Question.getQuestionUri(), null,
				"ZLEVEL = ?",
				new String[] { String.valueOf(level) }, null);

		// Only the row count is needed here, so the cursor is closed right away.
		int cursorsize = levelCursor.getCount();
		levelCursor.close();
		
		pagerAdapter = new LevelPagerAdapter(cursorsize, heighOfGridView);
		levelPager = (ViewPager) findViewById(R.id.level_activity_level_pager);
		int pageCount = (int) Math.ceil(cursorsize / 20.0);
		// Keeps up to 4 pages on each side alive, so their cursors stay open until ViewPager
		// destroys those pages.
		levelPager.setOffscreenPageLimit(4);
		
		levelPager.setOnPageChangeListener(pagerAdapter);
		levelPager.setCurrentItem(0);
		
		levelPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mProgressHUD.dismiss();
			}
		});
		pagerAdapter.notifyDataSetChanged(); 
		levelPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Serves the grid pages and also records which page is selected.
	 */
	private class LevelPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		
		int mSizeOfGridView;
		int size;

		LevelPagerAdapter(int cursorsize, int sizeOfGridView) {
			// One page per 20 questions, rounded up: 45 questions give ceil(2.25) = 3 pages, and 0
			// questions give no pages.
			size = (int) Math.ceil(cursorsize / 20.0);
			mSizeOfGridView = sizeOfGridView;
		}

		public Object instantiateItem(ViewGroup collection, int position) {

			View currentView = getLayoutInflater().inflate(
					R.layout.level_activity_pager_item, null);
			currentView.setSoundEffectsEnabled(false);
			// Each page queries its own group of the level's questions by page position.
			Cursor itemcursor = getContentResolver().query(
					ProviderContract.Question.getQuestionGroupUri(position), null,
					"ZLEVEL = ?",
					new String[] { String.valueOf(level) }, null);
			// Stored on the page view so destroyItem can find and close this cursor.
			currentView.setTag(R.id.gridview, itemcursor);

			GridView gridViewPage = (GridView) currentView
					.findViewById(R.id.gridview);
			
			DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			
			final QuizEngineCursorAdapter logosAdapter = new QuizEngineCursorAdapter(
					getApplicationContext(), itemcursor, level, profileData, metrics, mSizeOfGridView);
			
			gridViewPage.setAdapter(logosAdapter);
			gridViewPage.setSoundEffectsEnabled(false);
			
			gridViewPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					//Carga la actividad de Pregunta solo si no se espera ya una respuesta
					if(!esperandoRespuesta){
						v.setSoundEffectsEnabled(false);
						parent.setSoundEffectsEnabled(false);
						Intent subActivity = new Intent(LevelActivity.this,QuestionActivity.class); 
						subActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						subActivity.putExtra("level", level); 
						// The row cursor for the tapped tile is handed over through a static field
						// rather than the intent, so it belongs to this page and is only usable
						// while the page exists.
						Cursor cursor = (Cursor) logosAdapter.getItem(position); 
						QuestionActivity.cursor = cursor;
						SoundEffects.getInstance().playSound(1, getApplicationContext());
						esperandoRespuesta = true;
						// Request code 1 is the only one onActivityResult treats as a question
						// answer.
						startActivityForResult(subActivity, 1);
						}  
						
				}
			});

			((ViewPager) collection)
					.addView(currentView, 0);
			return currentView;
		}

		public void destroyItem(ViewGroup collection, int position, Object view)
 {
			((ViewPager) collection)
					.removeView((View) view);
			// Closes the cursor that instantiateItem attached, once the page leaves the offscreen
			// window.
			Cursor itemcursor = (Cursor) ((View) view).getTag(R.id.gridview);
			if (itemcursor != null) {
				itemcursor.close();
			}

			Log.d("Item Destroy", "Page Destroyed");
		}

		public void finishUpdate(ViewGroup collection) {
		}

		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is enough.
			return view == (View) object;
		}

		public void restoreState(Parcelable recoveryState,
				ClassLoader classLoader) {
		}

		public Parcelable saveState() {
			// No state is saved, so pages are rebuilt from queries after recreation.
			return null;
		}

		public int getCount() {
			return size;
			}

		public void startUpdate(ViewGroup collection) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int position) {
			// Keeps the activity's current_page in step with swipes.
			current_page = position;
		}
	}

	public void initViews() {
		
		// Setting this first is what stops onWindowFocusChanged from repeating setup.
		vistasInicializadas = true;

		backButton = (ImageView) findViewById(R.id.level_activity_back_button);
		activity_container = (RelativeLayout) findViewById(R.id.level_activity_container);
		levelTextView = (CustomFontTextView) findViewById(R.id.level_activity_level_title);
		titleIndicator = (CirclePageIndicator) findViewById(R.id.level_activity_level_pager_indicator);
		
		String level_name_string = LevelsProviderHelper.getLevelName(getContentResolver(), level);
		levelTextView.setText(LanguageConversor.getLevelString(this,level,level_name_string));
		logo_play_lock = (ImageView) findViewById(R.id.logo_play_lock);
		logo_play_lock.setVisibility(View.GONE);
	}

	public void changeLogoStatus(int status) {

		// The tile is found by its tag matching the static questionId.
		View questionLogo = levelPager.findViewWithTag(questionId);

		ImageView status_complete = (ImageView) questionLogo
				.findViewById(R.id.image_complete);
		ImageView status_incorrect = (ImageView) questionLogo
				.findViewById(R.id.image_error);
		ImageView status_almost = (ImageView) questionLogo
				.findViewById(R.id.image_almost);
		 
		ImageView logo = (ImageView) questionLogo.findViewById(R.id.image_logo);
		  
		
		// 0 marks complete and grays the logo, 1 shows the almost mark, 2 shows the error mark;
		// any other value, such as the -1 default from onActivityResult, leaves the marks as they
		// are.
		switch (status) {

		case 0:
			status_complete.setVisibility(View.VISIBLE);
			status_incorrect.setVisibility(View.GONE);
			status_almost.setVisibility(View.GONE);
			logo.setImageDrawable( convertToGrayscale(logo.getDrawable()));
			
			break;
		case 1:
			status_complete.setVisibility(View.GONE);
			status_incorrect.setVisibility(View.GONE);
			status_almost.setVisibility(View.VISIBLE);
			break;
		case 2:
			status_complete.setVisibility(View.GONE);
			status_incorrect.setVisibility(View.VISIBLE);
			status_almost.setVisibility(View.GONE);
			break;
		}

	}
	
	
	public void showLogoCorrectHints() {

		// Reuses the reset-profile dialog layout with correct-answer texts; both buttons only
		// dismiss it.
		final Dialog dialog = new Dialog(this, R.style.BlackDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.options_activity_reset_profile_dialog);

		QuizEngineButton cancelButton = ((QuizEngineButton) dialog
				.findViewById(R.id.reset_profile_cancel_button));
		cancelButton.setColor(DIALOG_BUTTON_COLOR);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		QuizEngineButton resetButton = ((QuizEngineButton) dialog
				.findViewById(R.id.reset_profile_accept_button));
		resetButton.setColor(DIALOG_ACCEPT_BUTTON_COLOR);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
		CustomFontTextView errorSubTitle = ((CustomFontTextView) dialog
				.findViewById(R.id.reset_profile_subtitle));

		CustomFontTextView errorTitle = ((CustomFontTextView) dialog
				.findViewById(R.id.reset_profile_title));

		String error_string = this.getResources().getString(
				R.string.question_question_correct_text);

		errorSubTitle.setText(error_string);
		
		String error_title_string = this.getResources().getString(
				R.string.question_question_correct_title);

		errorTitle.setText(error_title_string);
		
		dialog.show();

	}
	
	private class loadLogosAsyncTask extends AsyncTask<Void, Void, Long> {

		final Handler mHandler = new Handler();

		ViewPager mLevelPager;
		LevelPagerAdapter mPagerAdapter;

		loadLogosAsyncTask(ViewPager levelPager, LevelPagerAdapter pagerAdapter) {
			super();
			mLevelPager = levelPager;
			mPagerAdapter = pagerAdapter;
		}

		protected Long doInBackground(Void... params) {

			// The adapter is set on the UI thread, because ViewPager must only be changed from
			// there.
			runOnUiThread(new Runnable() {
				public void run() {
					levelPager.setAdapter(pagerAdapter);
				}
			});

			return 0L;
		}

		protected void onPostExecute(Long result) {
			// Index 0 is used for the indicator stroke and index 1 for its fill.
			int[] levelColors = ColorsProviderHelper.getLevelPrimaryColors(getContentResolver(), level);
			titleIndicator.setFillColor(levelColors[1]);
			titleIndicator.setStrokeColor(levelColors[0]);
			// Binds the dots to the pager so their count follows the adapter's page count.
			titleIndicator.setViewPager(levelPager);
			
			if(mProgressHUD != null){
				mProgressHUD.dismiss();
				}
			}
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		  
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {  
			// -1 is used when no status extra is present; changeLogoStatus has no case for it.
			int result_status = data.getIntExtra("status",-1);
			changeLogoStatus(result_status);
		} 
		// Cleared for every result, cancelled ones included, so the grid takes taps again.
		esperandoRespuesta = false;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
    
    	// The hardware back key takes the same path as the on-screen back button.
    	onBack(null);
    }
    

}
