/*
 * Shows one search result row. It takes the title, points, thumbnail and full logo from a
 * SearchLogo and marks up to three hints with green or grey dots. It also keeps the hint texts for
 * an expandable panel. togglePanel switches between the collapsed state (dots shown) and the
 * expanded state (logo panel and hint text shown on a grey background). setSearchLogo and
 * togglePanel read mContext, which each constructor sets after initView.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.SearchLogo;

public class QuizEngineSearchIconView extends RelativeLayout {
	
	private Context mContext;
	
	private TextView mTitle;
	private TextView mPoints;
	private TextView mHintsText;
	private ImageView mThumbnail;
	private ImageView mIcon;
	private ImageView mHint1;
	private ImageView mHint2;
	private ImageView mHint3;
	private ImageView mLogo;
	
	private RelativeLayout mFullLogoPanel;
	private RelativeLayout mSearchItemContent;

	public QuizEngineSearchIconView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		// initView does not use mContext, so assigning it after inflation works here.
		mContext = context;
	}
	
	public QuizEngineSearchIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		mContext = context;
	}

	public QuizEngineSearchIconView(Context context) {
		super(context);
		initView(context);
		mContext = context;
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.quizengine_search_icon_layout, this, true);

		mTitle = (TextView) findViewById(R.id.title);
		mPoints = (TextView) findViewById(R.id.points);
		mThumbnail = (ImageView) findViewById(R.id.thumbnail);
		mIcon = (ImageView) findViewById(R.id.hint_dot1);
		mHint1 = (ImageView) findViewById(R.id.hint_dot1);
		mHint2 = (ImageView) findViewById(R.id.hint_dot2);
		mHint3 = (ImageView) findViewById(R.id.hint_dot3);
		mLogo = (ImageView) findViewById(R.id.full_logo);
		mHintsText = (TextView) findViewById(R.id.hints_text);
		mFullLogoPanel = (RelativeLayout) findViewById(R.id.second_row);
		// The row starts collapsed; togglePanel tells the state apart through isShown on this
		// panel.
		mFullLogoPanel.setVisibility(GONE);
		mSearchItemContent = (RelativeLayout) findViewById(R.id.search_item_content);
	}

	public void setSearchLogo(SearchLogo searchlogo) {
		mTitle.setText(searchlogo.getTitle());
		// The points value is appended to the localized prefix string.
		mPoints.setText(mContext.getString(R.string.options_activity_search_points) + searchlogo.getPuntos());
		mThumbnail.setImageResource(searchlogo.getThumbnail());
		mLogo.setImageResource(searchlogo.getIcon());
		String[] hints = searchlogo.getHints();
		Log.i("hints size:","" + hints.length);
		// Dots fill from left to right by hint count, and the texts are joined with blank lines;
		// for example, two hints give green, green, grey and "a\n\nb". Only case 0 hides the text,
		// and any length above 3 leaves the dots and text unchanged.
		switch(hints.length) {
		case 0:
			mHint1.setImageResource(R.drawable.grey_dot);
			mHint2.setImageResource(R.drawable.grey_dot);
			mHint3.setImageResource(R.drawable.grey_dot);
			mHintsText.setText("");
			mHintsText.setVisibility(GONE);
			break;
		case 1:
			mHint1.setImageResource(R.drawable.green_dot);
			mHint2.setImageResource(R.drawable.grey_dot);
			mHint3.setImageResource(R.drawable.grey_dot);
			mHintsText.setText(hints[0]);
			break;
		case 2:
			mHint1.setImageResource(R.drawable.green_dot);
			mHint2.setImageResource(R.drawable.green_dot);
			mHint3.setImageResource(R.drawable.grey_dot);
			mHintsText.setText(hints[0] + "\n\n" + hints[1]);
			break;
		case 3:
			mHint1.setImageResource(R.drawable.green_dot);
			mHint2.setImageResource(R.drawable.green_dot);
			mHint3.setImageResource(R.drawable.green_dot);
			mHintsText.setText(hints[0] + "\n\n" + hints[1] + "\n\n" + hints[2]);
			break;
		}
	}
	
	/**
	 * isShown is false when this view or any ancestor is hidden, so in that case the call expands
	 * the panel.
	 */
	public void togglePanel() {
		if(mFullLogoPanel.isShown()) {
			mFullLogoPanel.setVisibility(GONE);
			mHint1.setVisibility(VISIBLE);
			mHint2.setVisibility(VISIBLE);
			mHint3.setVisibility(VISIBLE);
			mHintsText.setVisibility(GONE);
			mSearchItemContent.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mFullLogoPanel.setVisibility(VISIBLE);
			mHint1.setVisibility(GONE);
			mHint2.setVisibility(GONE);
			mHint3.setVisibility(GONE);
			mHintsText.setVisibility(VISIBLE);
			mSearchItemContent.setBackgroundColor(mContext.getResources().getColor(R.color.option_grey_semitrans));
		}
	}
}
