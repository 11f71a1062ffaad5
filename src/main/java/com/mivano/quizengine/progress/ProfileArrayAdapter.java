/*
 * Binds an array of Profile objects to list rows, reusing each recycled row's view lookups through
 * a ProfileHolder stored in the row's tag. An active profile (active == 1) shows its name and the
 * active marker. An inactive one (active == 0) shows its name with a score; for example "7" is
 * followed by "/ 20" when total_questions is "20".
 */
package com.mivano.quizengine.progress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mivano.quizengine.R;

public class ProfileArrayAdapter extends ArrayAdapter<Profile> 
{
    Context context;
    int layoutResourceId;
    String total_questions;
    Profile data[]=null;
    
    public ProfileArrayAdapter(Context context, int layoutResourceId,Profile[] data,String total_questions) 
    {
        
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.total_questions=total_questions;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        ProfileHolder holder = null;
       
        if(row == null)
        {
            // The adapter's context must be an Activity; any other Context makes this cast throw.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new ProfileHolder();
            holder.profileName = (CheckedTextView)row.findViewById(R.id.profile_list_item_profile_name);
            holder.correctAnswers = (CheckedTextView)row.findViewById(R.id.profile_list_item_correct_answers);
            holder.totalQuestions = (CheckedTextView)row.findViewById(R.id.profile_list_item_total_answers);
            holder.active = (CheckedTextView)row.findViewById(R.id.profile_list_item_active);
            
            // Stored so that a recycled row skips the four findViewById calls.
            row.setTag(holder);
        }
        else
        {
            holder = (ProfileHolder)row.getTag();
        }
       
        Profile mProfile= data[position];
        holder.profileName.setText(mProfile.profileName);
        holder.correctAnswers.setText(mProfile.correctAnswers);
        holder.totalQuestions.setText("/ " + total_questions);
        // Visibility is set only for 1 and 0. For any other value, a recycled row keeps whatever
        // visibility its previous profile left, so each branch has to set all three views.
        if (mProfile.active == 1)
        {
            holder.correctAnswers.setVisibility(View.GONE);
            holder.totalQuestions.setVisibility(View.GONE);
            holder.active.setVisibility(View.VISIBLE);
        }
        else if(mProfile.active == 0)
        {
            holder.correctAnswers.setVisibility(View.VISIBLE);
            holder.totalQuestions.setVisibility(View.VISIBLE);
            holder.active.setVisibility(View.GONE);         
        }
        
        return row;
    }
    
    /**
     * Caches the four CheckedTextViews of one row.
     */
    static class ProfileHolder
    {
        CheckedTextView profileName;
        CheckedTextView correctAnswers;
        CheckedTextView totalQuestions;
        CheckedTextView active;
    }
}
