/*
 * Shows one player's card: name, country and flag, rating, rank label, win and loss counts, avatar
 * and a progress bar across the current rank band. setUser fills everything and records the band
 * limits. updateWithNewStats later compares the new rating with those limits and redraws the rank
 * if the rating left the band. It then animates the rating number on a worker thread, which posts
 * each step back through a Handler. Tapping the card opens the user editor, while tapping the
 * avatar opens the image picker only for the current user.
 */
package com.mivano.quizengine.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivano.multiplayer.ui.EditUserActivity;
import com.mivano.multiplayer.ui.SelectProfileImageActivity;
import com.mivano.multiplayer.usermanagement.MaskImageViewHelper;
import com.mivano.multiplayer.usermanagement.OnAvatarListener;
import com.mivano.multiplayer.usermanagement.UserManagementHelper;
import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.R;
import com.mivano.quizengine.adapters.AvailableAvatar;
import com.mivano.quizengine.adapters.AvailableAvatarsQuizEngineAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class QuizEngineMultiplayerCurrentUser extends RelativeLayout {

    private static final String TAG = "QuizEngineMultiplayerCurrentUser";
    // Layout permanente del widget
    int minProgRating;
    /**
     * Together with minProgRating, this is the rating band written by the last updateProgressBar
     * call. A rating outside [min, max) counts as a rank change in updateWithNewStats.
     */
    int maxProgRating;
    /**
     * Read when the avatar is tapped, not when its listener is set, so the value from the latest
     * setUser decides whether the picker opens.
     */
    boolean mIsCurrent;
    CustomFontTextView mPlayerName;
    CustomFontTextView mCountryName;
    CustomFontTextView mRatingNnumber;
    CustomFontTextView current_date;
    ImageView mCountryIcon;
    CustomFontTextView mLossNumber;
    CustomFontTextView rank_type;
    CustomFontTextView mWinNumber;
    ImageView profile_image;
    CustomFontTextView rating_number;
    CustomFontTextView mMinRating;
    CustomFontTextView mMaxRating;
    ProgressBar mProgressBar;
    ImageView mDottedBorder;
    LinearLayout mContentLayout;
    /**
     * Created by updateWithNewStats on the calling thread, which therefore needs a Looper. The
     * animation thread posts each rating step through it.
     */
    Handler mHandlerUpdatePoints;
    // Usuario al que se debe mostrar la informacion
    Usuario mUser;
    OnAvatarListener mOnAvatarListener;
    AvailableAvatarsQuizEngineAdapter mAvatarAdapter;
    ArrayList<AvailableAvatar> mAvatarsShowed;
    Dialog mChangeAvatarDialog;
    Activity mActivity;
    private Context mContext;


    public QuizEngineMultiplayerCurrentUser(Context context) {
        super(context);
        mContext = context;
        // In the layout editor nothing is inflated, so every view field stays null.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultiplayerCurrentUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public QuizEngineMultiplayerCurrentUser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (!isInEditMode()) {
            initView(context);
        }
    }


    private void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attach set to true makes the inflated layout this widget's own
        // children, which the findViewById calls below then search.
        inflater.inflate(R.layout.multi_current_user, this, true);
        /* Asociar objetos de la vista */
        mPlayerName = (CustomFontTextView) findViewById(R.id.player_name);
        mCountryName = (CustomFontTextView) findViewById(R.id.country_name);
        mRatingNnumber = (CustomFontTextView) findViewById(R.id.rating_number);
        current_date = (CustomFontTextView) findViewById(R.id.current_date);
        mCountryIcon = (ImageView) findViewById(R.id.flag_icon);
        mLossNumber = (CustomFontTextView) findViewById(R.id.loss_number);
        rank_type = (CustomFontTextView) findViewById(R.id.rank_type);
        mWinNumber = (CustomFontTextView) findViewById(R.id.win_number);
        rank_type.setText("");
        profile_image = (ImageView) findViewById(R.id.profile_image);
        mMinRating = (CustomFontTextView) findViewById(R.id.min_rating);
        mMaxRating = (CustomFontTextView) findViewById(R.id.max_rating);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mDottedBorder = (ImageView) findViewById(R.id.dotted_border);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Opens the editor whenever the card is tapped, for any user; setEditable(false) stops
        // this by making the layout unclickable.
        mContentLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent intent1 = new Intent(context, EditUserActivity.class);
                context.startActivity(intent1);
            }
        });

    }


    /**
     * Fills every label in one pass. getCountry() and its image URL must be non-null. Stats may be
     * null, in which case the win and loss labels keep their previous text. It ends with
     * updateProgressBar, which stores the band that updateWithNewStats relies on.
     */
    public void setUser(boolean isCurrent, Usuario user, Activity activity, OnAvatarListener listener) {
        mIsCurrent = isCurrent;
        mOnAvatarListener = listener;
        mActivity = activity;
        // Month abbreviation in the default locale plus the current year, taken from two separate
        // Calendar reads.
        String mes = new SimpleDateFormat("MMM").format(Calendar.getInstance().getTime());
        current_date.setText(mes + " " + Calendar.getInstance().get(Calendar.YEAR));
        mPlayerName.setText(user.getUserName());
        mCountryName.setText(user.getCountry().getName());
        // This text is later parsed as the start value of the rating animation, so it must stay a
        // plain integer.
        mRatingNnumber.setText(String.valueOf(user.getRating()));
        Usuario.RankType rank = Usuario.getRankType(user.getRating());
        rank_type.setText(rank.value);
        rank_type.setTextColor(Color.parseColor(rank.color));

        colorDots(rank.color);

        String flagurl = user.getCountry().getImageURL();
        // Keeps the file name up to the first dot as a drawable name, e.g. "flag.png" becomes
        // "flag". A URL with no dot makes indexOf return -1, and substring then throws.
        flagurl = flagurl.substring(0, flagurl.indexOf('.'));
        String packagename = mContext.getPackageName();
        // getIdentifier returns 0 when this package has no drawable of that name.
        int idflag = mContext.getResources().getIdentifier(flagurl, "drawable", packagename);
        mCountryIcon.setImageResource(idflag);
        if (user.getStats() != null) {
            mLossNumber.setText(String.valueOf(user.getStats().getGeneralStatsLosed()));
            mWinNumber.setText(String.valueOf(user.getStats().getGeneralStatsWinned()));
        }

        // A null or empty profile image leaves whatever avatar the ImageView already shows.
        if ((user.getProfileImage() != null) && (!user.getProfileImage().equals(""))) {
            MaskImageViewHelper.setAvatar(isCurrent, user, profile_image);
        }

        // setOnClickListener also makes the view clickable again, so a setEditable(false) made
        // before setUser is undone for the avatar. Call setEditable after setUser.
        profile_image.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mIsCurrent) {
                    try {
                        Intent intent = new Intent(mContext, SelectProfileImageActivity.class);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        updateProgressBar(user);
    }


    /**
     * Colorear los puntos azules con el color de la diana del rank
     */
    private void colorDots(String color) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so
        // rank.color must be a valid color string.
        int iColor = Color.parseColor(color);
        // extract each color:
        int red = (iColor & 0x00FF0000) / 0xFFFF;
        int green = (iColor & 0x0000FF00) / 0xFF;
        int blue = iColor & 0x000000FF;

// get a 4x5 matrix and nullify
        float[] matrix = new float[]{
                0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};

        // The first four columns zero the source RGB and the last column adds the rank color, so
        // every pixel of the dotted border takes that color. The alpha row keeps each pixel's own
        // transparency.
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        mDottedBorder.setColorFilter(colorFilter);

    }


    private void updateProgressBar(Usuario user) {
        // getRankMaxMin gives {min, max} of the user's current rank, and both ends are shown as
        // labels.
        int[] maxmin = user.getRankMaxMin();
        mMinRating.setText("" + maxmin[0]);
        mMaxRating.setText("" + maxmin[1]);

        float range = (maxmin[1] - maxmin[0]);
        float value = (float) user.getRankPoints() - maxmin[0];
        // For example, with a 1000–1500 band and 1250 rank points, 250 / 500 * 100 = 50, so the
        // bar shows 50. Because the math is float, an empty band yields infinity or NaN rather
        // than an exception.
        float percentage = value / range * 100;
        mProgressBar.setProgress(Math.round(percentage));
        // Stored after the bar is drawn so that the next updateWithNewStats can tell whether the
        // rating left this band.
        minProgRating = maxmin[0];
        maxProgRating = maxmin[1];
    }

    /**
     * Checks against the band from the previous setUser or update, and only then does
     * updateProgressBar store the new band. getStats() must be non-null here, unlike in setUser.
     */
    public void updateWithNewStats(Usuario user) {
        // Si el Rank ha cambiado mostrar el nuevo Rank.
        if ((user.getRating() >= maxProgRating) || (user.getRating() < minProgRating)) {
            Usuario.RankType rank = Usuario.getRankType(user.getRating());
            rank_type.setText(rank.value);
            rank_type.setTextColor(Color.parseColor(rank.color));
            colorDots(rank.color);
        }
        // Actualizar el número de pérdidas y el número de ganadas
        mWinNumber.setText(String.valueOf(user.getStats().getGeneralStatsWinned()));
        mLossNumber.setText(String.valueOf(user.getStats().getGeneralStatsLosed()));
        // Actualizar la barra
        updateProgressBar(user);
        // Actualizar los puntos
        mHandlerUpdatePoints = new Handler();
        // Starts from the number currently shown, so a new animation begins from wherever the
        // displayed value stands. Non-numeric text throws NumberFormatException.
        new Thread(new Task(Integer.valueOf(mRatingNnumber.getText().toString()), user.getRating())).start();
    }


    public boolean getIsCurrent() {
        return mIsCurrent;
    }

    /**
     * Este método activa o desactiva el modo editable del layout.
     */
    public void setEditable(boolean editable) {
        // Toggles only clickability. Both listeners stay attached, and setUser sets the avatar's
        // listener again each time it is called.
        profile_image.setClickable(editable);
        mContentLayout.setClickable(editable);
    }


    /**
     * Uses the globally stored current user, not the user passed to setUser, together with the
     * last isCurrent flag.
     */
    public void reloadAvatar() {
        if ((UserManagementHelper.getProfileImage() != null) && (!UserManagementHelper.getProfileImage().equals(""))) {
            MaskImageViewHelper.setAvatar(mIsCurrent, UserManagementHelper.getCurrentUser(), profile_image);
        }
    }


    /**
     * Steps the shown rating one point at a time from currentPoints to pointsTarget, both ends
     * included, sleeping 180 ms before each step.
     */
    class Task implements Runnable {

        int mPointsTarget;
        int mCurrentPoints;
        boolean mCrecer = false;

        public Task(int currentPoints, int pointsTarget) {
            Log.i("aa", "Task" + currentPoints + "," + pointsTarget);
            mPointsTarget = pointsTarget;
            mCurrentPoints = currentPoints;
            // Equal values count as growing, which gives a single step that shows the target.
            mCrecer = mPointsTarget >= mCurrentPoints;
        }

        public void run() {
            final int add = mCrecer ? 1 : -1;
            // For example, going from 1200 to 1203 gives LIMIT = 3, so i runs 0..3 and posts 1200,
            // 1201, 1202 and 1203 over about 720 ms. A jump of N points takes about (N + 1) × 180
            // ms.
            final int LIMIT = Math.abs(mCurrentPoints - mPointsTarget);
            for (int i = 0; i <= LIMIT; i++) {
                final int value = mCurrentPoints + i * add;
                // Pequeña pausa de 180 ms.
                try {
                    Thread.sleep(180);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop keeps going, so interrupting does
                    // not end the animation early.
                    e.printStackTrace();
                }

                // Actualizar UI
                mHandlerUpdatePoints.post(new Runnable() {
                    public void run() {
                        mRatingNnumber.setText(String.valueOf(value));
                    }
                });

            }

        }
    }


}
