/*
 * Hosts the quiz question panel's buttons: four fixed buttons, five fixed buttons, or one to three
 * multiplayer power-up slots. The constructors inflate the four-button layout, and setStyle later
 * clears the children and re-inflates another layout, rebinding the button fields, mListaBotones,
 * fondo and contenedor. mStyle records which layout is live and decides which button each setter
 * touches. Hint and bomb images alternate through Handler callbacks that repost themselves until
 * removeHanlders clears the shared run flag. onSizeChanged sizes the background and every listed
 * button from the container width.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivano.multiplayer.usermanagement.PowerUpHelper;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.quizengine.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizEngineQuestioPanel extends RelativeLayout {
	
	/**
	 * Which layout is live: the constructors set OPTIONS_4, initView5buttons sets OPTIONS_5 and
	 * initViewMultiplayer sets MULTIPLAYER.
	 */
	public enum QuestionPanelType {
		OPTIONS_4,
		OPTIONS_5,
		MULTIPLAYER
	}
	
	private QuizEngineImageButton button_hint;
	private QuizEngineImageButton button_solve;
	private QuizEngineImageButton button_ask;
	private QuizEngineImageButton button_bomb;
	private QuizEngineImageButton button_multiplechoice;
	
	/**
	 * Frame counters for the hint and bomb blinking, cycling 1, 2, 1, ...; they are kept on the
	 * panel so each new callback picks up the frame after the last one.
	 */
	private int index_hints = 1;
	private int index_bombs = 1;
	private QuestionPanelType mStyle;
	/**
	 * Maps each selected power-up to the slot button assigned to it; it is filled only by
	 * initViewMultiplayer and read by the setters when mStyle is MULTIPLAYER.
	 */
	private HashMap<PowerUpType, QuizEngineImageButton> mPowerUpBotones;
	
	private QuizEngineImageButton power_up_button1;
	private QuizEngineImageButton power_up_button2;
	private QuizEngineImageButton power_up_button3;
	
	private Context mContext;
	private AspectRatioImageView fondo;

	private RelativeLayout contenedor;
	/**
	 * Buttons that onSizeChanged resizes; each init method rebuilds it so it matches the layout
	 * currently inflated.
	 */
	private ArrayList<QuizEngineImageButton> mListaBotones;
	
	private QuizEngineMultiplayerPowerUpInterface mInterfacePowerUp;
	
	/**
	 * Next free power-up slot (0 to 2) handed out by getPowerUpEmptyButton;
	 * parsearSelectedPowerUps advances it once per assigned power-up.
	 */
	private int mIndexUnasignedButton = 0;
	/**
	 * Last count passed to setHints; dibujarHints picks the 1, 2 or 3 image from it.
	 */
	private int number_hints = 0;
	
	public QuizEngineQuestioPanel(Context context) {
		super(context);
		mContext = context;
		// In the layout editor preview nothing is inflated and the fields stay null; onSizeChanged
		// skips edit mode as well.
		if(!isInEditMode()) {
			initView(context);
		}
	}
	
	public QuizEngineQuestioPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if(!isInEditMode()) {
			initView(context);
		}
	}

	public QuizEngineQuestioPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if(!isInEditMode()) {
			initView(context);
		}
	}

	/**
	 * Inflates the four-button layout into this view (attachToRoot true), binds hint, solve, ask
	 * and bomb, and lists them for resizing.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.question_activity_question_panel, this, true);
		
		mListaBotones = new ArrayList<QuizEngineImageButton>();
		
		button_hint = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_hint);
		button_solve = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_solve);
		button_ask = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_ask);
		button_bomb = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_bomb);
		
		mListaBotones.add(button_hint);
		mListaBotones.add(button_solve);
		mListaBotones.add(button_ask);
		mListaBotones.add(button_bomb);
		
		fondo = (AspectRatioImageView) findViewById(R.id.question_panel_fondo);
		contenedor = (RelativeLayout) findViewById(R.id.question_panel_container);
		mStyle = QuestionPanelType.OPTIONS_4;
	}
	
	private void initView5buttons(Context context) {
		// Removes the current children first so the five-button layout replaces them instead of
		// stacking beside them; findViewById then resolves the new ids.
		this.removeAllViewsInLayout();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.question_activity_question_panel_5, this, true);
		
		button_hint = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_hint_5);
		button_solve = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_solve_5);
		button_ask = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_ask_5);
		button_bomb = (QuizEngineImageButton) findViewById(R.id.level_activity_question_panel_bomb_5);
		button_multiplechoice = (QuizEngineImageButton) findViewById(R.id.level_activity_question_mch_5);
		
		mListaBotones = new ArrayList<QuizEngineImageButton>();
		mListaBotones.add(button_hint);
		mListaBotones.add(button_solve);
		mListaBotones.add(button_ask);
		mListaBotones.add(button_bomb);
		mListaBotones.add(button_multiplechoice);
		
		fondo = (AspectRatioImageView) findViewById(R.id.question_panel_5_fondo);
		contenedor = (RelativeLayout) findViewById(R.id.question_panel_container);
		mStyle = QuestionPanelType.OPTIONS_5;
	}
	
	/**
	 * Rebuilds the panel for multiplayer by inflating the layout whose slot count equals the
	 * number of selected power-ups, then letting parsearSelectedPowerUps fill those slots; only
	 * sizes 1, 2 and 3 inflate a layout.
	 */
	public void initViewMultiplayer(Context context, HashMap<PowerUpType, Integer> selectedPowerUps, QuizEngineMultiplayerPowerUpInterface interfacePowerUp) {
		
		mPowerUpBotones = new HashMap<PowerUpType, QuizEngineImageButton>();
		mInterfacePowerUp = interfacePowerUp;
		// Reset so that on every rebuild slot assignment starts again at the first button.
		mIndexUnasignedButton = 0;
		
		this.removeAllViewsInLayout();
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mListaBotones = new ArrayList<QuizEngineImageButton>();
		
		// Kept apart from the 2/3 chain below; a given size matches at most one of the three
		// branches.
		if(selectedPowerUps.size() == 1) {
			inflater.inflate(R.layout.question_activity_question_panel_multiplayer_1, this, true);
			power_up_button1 = (QuizEngineImageButton) findViewById(R.id.power_up_button_1);
			mListaBotones.add(power_up_button1);
		}
		
		if(selectedPowerUps.size() == 2) {
			inflater.inflate(R.layout.question_activity_question_panel_multiplayer_2, this, true);
			power_up_button1 = (QuizEngineImageButton) findViewById(R.id.power_up_button_1);
			power_up_button2 = (QuizEngineImageButton) findViewById(R.id.power_up_button_2);
			mListaBotones.add(power_up_button1);
			mListaBotones.add(power_up_button2);
		} else if(selectedPowerUps.size() == 3) {
			inflater.inflate(R.layout.question_activity_question_panel_multiplayer_3, this, true);
			power_up_button1 = (QuizEngineImageButton) findViewById(R.id.power_up_button_1);
			power_up_button2 = (QuizEngineImageButton) findViewById(R.id.power_up_button_2);
			power_up_button3 = (QuizEngineImageButton) findViewById(R.id.power_up_button_3);
			mListaBotones.add(power_up_button1);
			mListaBotones.add(power_up_button2);
			mListaBotones.add(power_up_button3);
		}
		
		// Must run after inflation, because it sets images and listeners on the slot buttons that
		// were just found.
		parsearSelectedPowerUps(selectedPowerUps);
		
		fondo = (AspectRatioImageView) findViewById(R.id.question_panel_fondo);
		contenedor = (RelativeLayout) findViewById(R.id.question_panel_container);
		mStyle = QuestionPanelType.MULTIPLAYER;
	}
	
	/**
	 * Returns the button at mIndexUnasignedButton; an index of 3 or more maps back to the first
	 * slot.
	 */
	private QuizEngineImageButton getPowerUpEmptyButton() {
		QuizEngineImageButton button;
		switch(mIndexUnasignedButton) {
		case 0:
			button = power_up_button1;
			break;
		case 1:
			button = power_up_button2;
			break;
		case 2:
			button = power_up_button3;
			break;
		default:
			button = power_up_button1;
			break;
		}
		return button;
	}
	
	/**
	 * Checks the types in a fixed order (Bomb, Thunder, MultipleChoice, Disorder, Distort,
	 * Shield), so slots fill in that order and not in map order. A key counts as selected if its
	 * value is non-null; the number itself is never read. Example: {Shield, Bomb} puts Bomb in
	 * slot 1 and Shield in slot 2. Each click forwards to the matching mInterfacePowerUp callback.
	 */
	private void parsearSelectedPowerUps(HashMap<PowerUpHelper.PowerUpType, Integer> selectedPowerUps) {
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.Bomb) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_bomb);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikBomb();
				}
			});
			mPowerUpBotones.put(PowerUpType.Bomb, boton);
			mIndexUnasignedButton++;
		} 
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.Thunder) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_thunder);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikThunder();
				}
			});
			mPowerUpBotones.put(PowerUpType.Thunder, boton);
			mIndexUnasignedButton++;
		} 
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.MultipleChoice) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_mchoice);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikMCH();
				}
			});
			mPowerUpBotones.put(PowerUpType.MultipleChoice, boton);
			mIndexUnasignedButton++;
		}
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.Disorder) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_disorder);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikDisorder();
				}
			});
			mPowerUpBotones.put(PowerUpType.Disorder, boton);
			mIndexUnasignedButton++;
		}
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.Distort) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_distorsion);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikDistort();
				}
			});
			mPowerUpBotones.put(PowerUpType.Distort, boton);
			mIndexUnasignedButton++;
		}
		if(selectedPowerUps.get(PowerUpHelper.PowerUpType.Shield) != null) {
			QuizEngineImageButton boton = getPowerUpEmptyButton();
			boton.setImageResource(R.drawable.power_up_shield);
			boton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mInterfacePowerUp.onClikShield();
				}
			});
			mPowerUpBotones.put(PowerUpType.Shield, boton);
			mIndexUnasignedButton++;
		}
	}

	public RelativeLayout getContenedor() {
		return contenedor;
	}
	
	/**
	 * The fixed layouts use the dedicated button, while multiplayer looks up the MultipleChoice
	 * slot.
	 */
	public void disableMultipleChoice() {
		if(mStyle!=QuestionPanelType.MULTIPLAYER)
			button_multiplechoice.setClickable(false);
		else
			mPowerUpBotones.get(PowerUpType.MultipleChoice).setClickable(false);
	}
	
	/**
	 * Zero shows the empty image and blocks taps; any other count starts a blink loop, and each
	 * such call starts one more loop.
	 */
	public void setHints(int hints) {
		number_hints = hints;
		if(hints == 0) {
			button_hint.setImageResource(R.drawable.hintsnormal_zero);
			button_hint.setClickable(false);
		} else {
			button_hint.setClickable(true);
			dibujarHints();
		}
	}
	
	/**
	 * The bomb button depends on the style. Enabling also starts dibujarBombs; disabling only
	 * blocks taps and leaves the current frame showing.
	 */
	public void setBombEnabled(boolean active) {
		QuizEngineImageButton botonbomba;
		
		if(mStyle!=QuestionPanelType.MULTIPLAYER)
				botonbomba = button_bomb;
		else
			botonbomba = mPowerUpBotones.get(PowerUpType.Bomb);
		
		botonbomba.setClickable(active);
		if(active) {
			dibujarBombs();
		}
	}
	
	/**
	 * Solve, bomb and multiple choice are switched together.
	 */
	public void setSolveable(boolean solveable) {
		button_solve.setClickable(solveable);
		setBombEnabled(solveable);
		setMultipleChoiceAble(solveable);
	}
	
	/**
	 * Only the five-button layout has this button; every other style ignores the call.
	 */
	public void setMultipleChoiceAble(boolean enabled) {
		if(mStyle == QuestionPanelType.OPTIONS_5) {
			button_multiplechoice.setEnabled(enabled);
			button_multiplechoice.setClickable(enabled);
		}
	}
	
	/**
	 * This and the three setters below act only in multiplayer, and they read the power-up's slot
	 * from mPowerUpBotones.
	 */
	public void setThunderEnabled(boolean enabled) {
		if(mStyle == QuestionPanelType.MULTIPLAYER) {
			mPowerUpBotones.get(PowerUpType.Thunder).setEnabled(enabled);
			mPowerUpBotones.get(PowerUpType.Thunder).setClickable(enabled);
		}
	}
	
	public void setDisorderEnabled(boolean enabled) {
		if(mStyle == QuestionPanelType.MULTIPLAYER) {
			mPowerUpBotones.get(PowerUpType.Disorder).setEnabled(enabled);
			mPowerUpBotones.get(PowerUpType.Disorder).setClickable(enabled);
		}
	}
	
	public void setDistortEnabled(boolean enabled) {
		if(mStyle == QuestionPanelType.MULTIPLAYER) {
			mPowerUpBotones.get(PowerUpType.Distort).setEnabled(enabled);
			mPowerUpBotones.get(PowerUpType.Distort).setClickable(enabled);
		}
	}
	
	public void setShieldEnabled(boolean enabled) {
		if(mStyle == QuestionPanelType.MULTIPLAYER) {
			mPowerUpBotones.get(PowerUpType.Shield).setEnabled(enabled);
			mPowerUpBotones.get(PowerUpType.Shield).setClickable(enabled);
		}
	}
	
	/**
	 * Only OPTIONS_5 rebuilds the panel; any other value leaves the current layout in place.
	 */
	public void setStyle(QuestionPanelType style) {
		if(style == QuestionPanelType.OPTIONS_5) {
			initView5buttons(mContext);
		}
	}
	
	/**
	 * Always builds the multiplayer layout, whatever style is passed.
	 */
	public void setStyle(QuestionPanelType style, HashMap<PowerUpType, Integer> selectedPowerUps, QuizEngineMultiplayerPowerUpInterface mInterface) {
		initViewMultiplayer(mContext, selectedPowerUps, mInterface);
	}
	
	/**
	 * Posts a runnable one second later on a Handler tied to the calling thread's looper. The
	 * runnable shows the normal image at index 1 and the highlighted image at index 2, advances
	 * the index, then calls this method again while run is true. A count outside 1 to 3 changes no
	 * image.
	 */
	public void dibujarHints() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				switch(index_hints) {
				case 1:
					if(number_hints==1)
						button_hint.setImageResource(R.drawable.hintsnormal_1);
					else if(number_hints==2) 
						button_hint.setImageResource(R.drawable.hintsnormal_2);
					else if(number_hints==3)
						button_hint.setImageResource(R.drawable.hintsnormal_3);
					break;
				case 2:
					if(number_hints==1)
						button_hint.setImageResource(R.drawable.hintshighlighted_1);
					else if(number_hints==2) 
						button_hint.setImageResource(R.drawable.hintshighlighted_2);
					else if(number_hints==3)
						button_hint.setImageResource(R.drawable.hintshighlighted_3);
					break;
				default:
					break;
				}
				
				index_hints++;
				// Wraps 2 back to 1, so frames alternate.
				if(index_hints>2) index_hints=1;
				if(run) dibujarHints();
			}
			
		}, 1000);
	}
	
	/**
	 * Runs the same reposting loop as the hints, but every 300 ms, alternating bomb1 and bomb2 on
	 * the bomb button chosen by the current style.
	 */
	public void dibujarBombs() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				QuizEngineImageButton botonbomba;
				if(mStyle != QuestionPanelType.MULTIPLAYER)
						botonbomba = button_bomb;
				else
					botonbomba = mPowerUpBotones.get(PowerUpType.Bomb);
				
				switch(index_bombs) {
				case 1:
					botonbomba.setImageResource(R.drawable.bomb1);
					break;
				case 2:
					botonbomba.setImageResource(R.drawable.bomb2);
					break;
				default:
					break;
				}
				index_bombs++;
				if(index_bombs>2) index_bombs=1;
				if(run) dibujarBombs();
			}
			
		}, 300);	
	}
	
	/**
	 * Stop flag shared by both loops. Once it is cleared, each loop ends when its pending callback
	 * runs without reposting. Nothing in this class sets it true again.
	 */
	private boolean run = true;
	public void removeHanlders() {
		run = false;
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		
		if(!isInEditMode()) {
			if(fondo!=null && contenedor!=null) {
				int w = contenedor.getMeasuredWidth();
				
				LayoutParams adaptLayout = new LayoutParams(w, (int) (w*0.22));
				fondo.setLayoutParams(adaptLayout);
				
				int width_button;
				int padding_button;
				
				if(mStyle==QuestionPanelType.OPTIONS_4) {
					width_button = (int) w / 5;
					padding_button = (int)(width_button*0.10);
				} else {
					width_button = (int) w / 6;
					padding_button = (int)(width_button*0.10);
				}
				
				// A single square, top-aligned params object is shared by all listed buttons.
				LinearLayout.LayoutParams button_layout = new LinearLayout.LayoutParams(width_button, width_button);
				button_layout.gravity = Gravity.TOP;
				
				for(QuizEngineImageButton qzimb: mListaBotones) {
					qzimb.setLayoutParams(button_layout);
					// Padding goes on the sides and bottom only, not the top.
					qzimb.setPadding(padding_button, 0, padding_button, padding_button);
				}
			}
		}
	}
}
