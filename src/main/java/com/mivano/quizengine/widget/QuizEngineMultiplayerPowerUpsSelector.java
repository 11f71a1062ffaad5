/*
 * Shows four power-up slots for a multiplayer match and decides which ones are open from the
 * current user's maximum rating. At construction, activateLocks gives open slots a Bomb icon and
 * the rest a Lock. A tap on slot 1, or on slots 2–4 when the user's max rating reaches that slot's
 * rank, is forwarded to the parent set through setIQuizEngineMultiplayerPowerUpsSelector.
 * Otherwise a dialog names the rank needed. The onClick* methods record a chosen power-up type in
 * PowerUpHelper.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.mivano.multiplayer.usermanagement.PowerUpHelper;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.HolePowerUpType;
import com.mivano.multiplayer.usermanagement.PowerUpHelper.PowerUpType;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.quizengine.R;
import com.mivano.quizengine.utils.DialogHelper;

import java.util.HashMap;

public class QuizEngineMultiplayerPowerUpsSelector extends RelativeLayout {
    /**
     * Receives slot taps; while it is null, taps on open slots are dropped.
     */
    IQuizEngineMultiplayerPowerUpsSelector mParent;
    private PowerUpButton mPowerUp1;
    private PowerUpButton mPowerUp2;
    private PowerUpButton mPowerUp3;
    private PowerUpButton mPowerUp4;
    private Context mContext;

    // Variable boolean que indican si se puede o no activar otro power up.
    private boolean mOcupado1 = false;
    private boolean mOcupado2 = false;
    private boolean mOcupado3 = false;

    private HolePowerUpType mHolePowerUpType;
    private HashMap<PowerUpType, Boolean> mLockedPowerUps;
    /**
     * Returned as-is by getSelectedPowerUps, so callers share this map instance with the view.
     */
    private HashMap<PowerUpType, Integer> mSelectedPowerUps;



    public QuizEngineMultiplayerPowerUpsSelector(Context context) {
        super(context);
        mContext = context;
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultiplayerPowerUpsSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultiplayerPowerUpsSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (!isInEditMode()) {
            initView(context);
        }
    }

    /**
     * Can be set at any time after construction; only taps made after this call reach the parent.
     */
    public void setIQuizEngineMultiplayerPowerUpsSelector(IQuizEngineMultiplayerPowerUpsSelector parent) {
        mParent = parent;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_multi_power_ups_selector, this, true);


        // Created during inflation, so getSelectedPowerUps returns a map, not null, outside edit
        // mode.
        mSelectedPowerUps = new HashMap<PowerUpType, Integer>();
        mPowerUp1 = (PowerUpButton) findViewById(R.id.power_up_1);
        mPowerUp2 = (PowerUpButton) findViewById(R.id.power_up_2);
        mPowerUp3 = (PowerUpButton) findViewById(R.id.power_up_3);
        mPowerUp4 = (PowerUpButton) findViewById(R.id.power_up_4);

        // Must run after the four buttons are found, because it sets their types.
        activateLocks();

        mPowerUp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPowerUpSelector(1);
            }
        });
        mPowerUp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is checked at tap time through UserManagementHelper.getMaxRating(),
                // while the icon set by activateLocks is not refreshed afterwards.
                if (PowerUpHelper.HolePowerUpType.TwoHole.rank > UserManagementHelper.getMaxRating()) {
                    notEnoughPoints(PowerUpHelper.HolePowerUpType.TwoHole.rank);
                }else {
                    openPowerUpSelector(2);
                }
            }
        });
        mPowerUp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PowerUpHelper.HolePowerUpType.ThreeHole.rank > UserManagementHelper.getMaxRating()) {
                    notEnoughPoints(PowerUpHelper.HolePowerUpType.ThreeHole.rank);
                }else {
                    openPowerUpSelector(3);
                }
            }
        });
        mPowerUp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PowerUpHelper.HolePowerUpType.FourHole.rank > UserManagementHelper.getMaxRating()) {
                    notEnoughPoints(PowerUpHelper.HolePowerUpType.FourHole.rank);
                }else {
                    openPowerUpSelector(4);
                }
            }
        });

    }

    /**
     * The rank is formatted with %d in the default locale under a fixed title.
     */
    private void notEnoughPoints(int rank) {
        DialogHelper pincipalDialog = new DialogHelper(mContext, "Not possible", String.format("You need at least %d rank to use this slot", rank));
        pincipalDialog.show();
    }

    /**
     * position is the 1-based slot number.
     */
    private void openPowerUpSelector(int position) {
        if (mParent != null){
           mParent.clickPowerUp(position);
        }
    }

    public HashMap<PowerUpType, Integer> getSelectedPowerUps(){
        return mSelectedPowerUps;
    }


    private void showDialog(PowerUpType tipo) {
        final Dialog dialog = new Dialog(mContext, R.style.BlackDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_multi_rematch_dialog);
        /* Titulo */
        CustomFontTextView title = (CustomFontTextView) dialog.findViewById(R.id.resolve_title);
        title.setText("Power Up  no available!");
        /* Mostrador de puntos */
        CustomFontTextView resolve_subtitle = (CustomFontTextView) dialog.findViewById(R.id.resolve_subtitle);
        int points = tipo.rank_points;
        resolve_subtitle.setText("You need to have at least a " + points + " rank to uyse this power Up. Continue playing to get it! ");

        QuizEngineButton cancelar_button = (QuizEngineButton) dialog.findViewById(R.id.resolve_cancel_button);
        cancelar_button.setVisibility(GONE);

        QuizEngineButton aceptar_button = (QuizEngineButton) dialog.findViewById(R.id.resolve_accept_button);
        aceptar_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds mLockedPowerUps as an empty map on each call. The slots the max rating opens show
     * Bomb (open), the others Lock.
     */
    private void activateLocks() {
        mLockedPowerUps = new HashMap<PowerUpType, Boolean>();

        // The hole type comes from getCurrentUser().getMaxRating(), a different source from the
        // UserManagementHelper.getMaxRating() used by the tap checks. A current user must exist at
        // construction.
        mHolePowerUpType = PowerUpHelper.getHolePowerUpType(UserManagementHelper.getCurrentUser().getMaxRating());
        // A hole type outside these four leaves every button with the type it got from the layout.
        if (mHolePowerUpType == PowerUpHelper.HolePowerUpType.OneHole){
            mPowerUp1.setPowerUpType(PowerUpType.Bomb);
            mPowerUp2.setPowerUpType(PowerUpType.Lock);
            mPowerUp3.setPowerUpType(PowerUpType.Lock);
            mPowerUp4.setPowerUpType(PowerUpType.Lock);
        }else if (mHolePowerUpType == PowerUpHelper.HolePowerUpType.TwoHole){
            mPowerUp1.setPowerUpType(PowerUpType.Bomb);
            mPowerUp2.setPowerUpType(PowerUpType.Bomb);
            mPowerUp3.setPowerUpType(PowerUpType.Lock);
            mPowerUp4.setPowerUpType(PowerUpType.Lock);
        }else if (mHolePowerUpType == PowerUpHelper.HolePowerUpType.ThreeHole){
            mPowerUp1.setPowerUpType(PowerUpType.Bomb);
            mPowerUp2.setPowerUpType(PowerUpType.Bomb);
            mPowerUp3.setPowerUpType(PowerUpType.Bomb);
            mPowerUp4.setPowerUpType(PowerUpType.Lock);
        }else if (mHolePowerUpType == PowerUpHelper.HolePowerUpType.FourHole){
            mPowerUp1.setPowerUpType(PowerUpType.Bomb);
            mPowerUp2.setPowerUpType(PowerUpType.Bomb);
            mPowerUp3.setPowerUpType(PowerUpType.Bomb);
            mPowerUp4.setPowerUpType(PowerUpType.Bomb);
        }

    }


    /**
     * Each onClick* method maps to one fixed PowerUpType and ignores its View argument.
     */
    public void onClickBomb(View v) {
        selectPowerUp(PowerUpType.Bomb);
    }

    public void onClickMCH(View v) {
        selectPowerUp(PowerUpType.MultipleChoice);
    }

    public void onClickDisorder(View v) {
        selectPowerUp(PowerUpType.Disorder);
    }

    public void onClickThunder(View v) {
        selectPowerUp(PowerUpType.Thunder);
    }

    public void onClickDistort(View v) {
        selectPowerUp(PowerUpType.Distort);
    }

    public void onClickShield(View v) {
        selectPowerUp(PowerUpType.Shield);
    }

    private void selectPowerUp(PowerUpType tipo) {
        // The selection is kept in PowerUpHelper, not in this view's maps.
        PowerUpHelper.setSelectedPowerUp(tipo, true);
    }

    private PowerUpType getPowerUpAtPosition(int position){
        PowerUpType tipo = null;

        return tipo;
    }

    public void onClickSelectedPowerUp1(){

    }

    public void onClickSelectedPowerUp2(){

    }

    public void onClickSelectedPowerUp3(){

    }

}
