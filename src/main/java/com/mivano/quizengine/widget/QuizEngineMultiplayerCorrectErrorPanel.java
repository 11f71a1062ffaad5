/*
 * Shows a row of answer circles for one player in a multiplayer round, with the background
 * mirrored for the left or right side. The constructors read the side attribute and call initView,
 * which inflates the panel and picks the background. initCorrectErrorPanel must then be called
 * with the question count to build one circle per question, after which drawUserAnswers colors a
 * circle green or red by its index. onMeasure shrinks the panel height according to that same
 * question count.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;

import java.util.HashMap;

public class QuizEngineMultiplayerCorrectErrorPanel extends RelativeLayout{

    /**
     * True only when the side attribute is exactly "left". The context-only constructor leaves
     * mSide null, which gives the right-side background.
     */
    private boolean mIsLeft;
    private Context mContext;
    private String mSide;
    /**
     * Circle containers keyed by question index 0 to n-1. They are filled by initCorrectErrorPanel
     * and read by drawUserAnswers.
     */
    private HashMap<Integer, RelativeLayout> mCircleViews;
    /**
     * Zero until initCorrectErrorPanel runs, so any measure pass before that uses the under-5
     * height factor of 0.5.
     */
    private int mQuestionsNumber;
    private static final String TAG = "QuizEngineMultiplayerCorrectErrorPanel";

    public QuizEngineMultiplayerCorrectErrorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Reads the side attribute from the QuizEngineMultiplayerCurrentUser styleable; recycle
        // returns the TypedArray afterwards.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.QuizEngineMultiplayerCurrentUser);
        mSide = styledAttributes.getString(R.styleable.QuizEngineMultiplayerCurrentUser_side);
        styledAttributes.recycle();
        initView(context);
    }

    public QuizEngineMultiplayerCorrectErrorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.QuizEngineMultiplayerCurrentUser);
        mSide = styledAttributes.getString(R.styleable.QuizEngineMultiplayerCurrentUser_side);
        styledAttributes.recycle();
        initView(context);
    }

    public QuizEngineMultiplayerCorrectErrorPanel(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    /**
     * Initialize the view of the correct error panel.
     * @param context
     */
    private void initView(Context context){

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containter = layoutInflater.inflate(R.layout.activity_multi_correct_error_panel, this, true);
        mCircleViews = new HashMap<Integer, RelativeLayout>();

        ImageView backgroundImage = (ImageView) containter.findViewById(R.id.multi_correct_error_background_image);
        LinearLayout containerLayout = (LinearLayout) containter.findViewById(R.id.container_correct_erro_panel);
        // Any other value, including null, selects the _d background.
        if("left".equals(mSide)){
            backgroundImage.setImageResource(R.drawable.multi_correct_error_panel);
            mIsLeft = true;
        }else{
            backgroundImage.setImageResource(R.drawable.multi_correct_error_panel_d);
            mIsLeft = false;
        }

    }


    /**
     * This method initialize the correct error panel depending of the question number.
     * @param numero_preguntas Numero de las preguntas
     */
    public void initCorrectErrorPanel (int numero_preguntas){

        mQuestionsNumber = numero_preguntas;
        // Integer division happens before the float conversion: 7 questions give 100/7 = 14, so
        // each circle gets weight 14.0. Zero questions would throw ArithmeticException.
        float layout_weight =   100/mQuestionsNumber;

        // Circles are appended, so a second call adds another set and replaces map entries 0 to
        // n-1 with the new containers.
        for(int i=0;i<numero_preguntas;i++){
            ViewGroup container = (ViewGroup) findViewById(R.id.container_correct_erro_panel);

            /** Get the LayoutInflater object. */
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            /** Create the new view. */
            RelativeLayout circle_container = (RelativeLayout) layoutInflater.inflate(R.layout.activity_multi_answer_circle, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, layout_weight);

            if(!mIsLeft){
                lp.gravity = Gravity.CENTER;
            }else{
                lp.gravity = Gravity.CENTER;
            }
            
            circle_container.setLayoutParams(lp);
            //Resizing for different screen sizes.
            

            container.addView(circle_container);
            // Density buckets pick the shrink factor: 0.75 or less gives 0.5, up to 1 gives 0.6,
            // and up to 1.5 gives 0.7. Higher densities keep 1, so those circles are not shrunk.
            float density  = getResources().getDisplayMetrics().density;
            
            float scalex = 1, scaley = 1; 
            if (density <= 0.75){
        		scalex = 0.5f;
        		scaley = 0.5f;
        	} else if (density <= 1){
        		scalex = 0.6f;
        		scaley = 0.6f;
        	} else if (density > 1 && density <= 1.5){
        		scalex = 0.7f;
        		scaley = 0.7f;
        	}

            // A zero-length scale with fillAfter keeps the circle drawn at the reduced size. Its
            // layout size itself is unchanged.
            ScaleAnimation scale = new ScaleAnimation(1f, scalex, 1f, scaley);
            scale.setDuration(0);
            scale.setFillAfter(true);
            
            
            circle_container.startAnimation(scale);
            mCircleViews.put(i, circle_container);
        }

    }

    /**
     * This method set the correct error result depending of the result.
     * @param i
     */
    public void drawUserAnswers(int i, boolean correct){
        // i must be an index added by initCorrectErrorPanel. The container's first child receives
        // the green or red background.
        RelativeLayout circleContainer = mCircleViews.get(i);
        View child = circleContainer.getChildAt(0);
        if(correct){
            child.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_circle_green));
        }else{
            child.setBackgroundDrawable(getResources().getDrawable(R.drawable.multi_circle_red));
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
         
        // Height factor by question count: under 5 gives 0.5, 5 to 7 gives 0.7, 8 gives 0.8, 9 to
        // 12 gives 0.85, and more gives 0.9. For example, 10 questions and a 400px height give
        // 340px.
        float porcentage = 1;
        
        //Calculate the dimension percentage depending of the question number.
        if(mQuestionsNumber <5){
            porcentage = 0.5f;
        }else if(mQuestionsNumber>=5 && mQuestionsNumber<=7){
            porcentage = 0.7f;
        }else if(mQuestionsNumber>7 && mQuestionsNumber<=8){
            porcentage = 0.8f;
        }else if(mQuestionsNumber>8 && mQuestionsNumber<=12){
            porcentage = 0.85f;
        }else{
            porcentage = 0.9f;
        }
        
        heightSize = Math.round(heightSize*porcentage);

        // Width is passed through unchanged; only the height size is scaled, and both original
        // modes are kept.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        if(!mIsLeft){
            this.setGravity(Gravity.CENTER);
        }

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }

}
