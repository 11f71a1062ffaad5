/*
 * Validates a text field when it loses focus and shows any error on the field itself. The rule is
 * one of three: non-empty with a minimum length, non-empty and email-shaped, or equal to a
 * separate password field. validate returns whether the field passed and clears the error when it
 * did, so a submit handler can also call it directly.
 */
package com.mivano.multiplayer.usermanagement;

import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

public class FieldValidator implements View.OnFocusChangeListener{
	public enum ValidateType{
		ValidateText,
		ValidateEmail,
		ValidateRepassword,
	}
	String mName;
	int MIN_LENGTH;
	ValidateType mType;
	TextView mPassword;
	public FieldValidator(ValidateType type, String name, int min_length){
		mName = name;
		MIN_LENGTH = min_length;
		mType = type;
	}
	/**
	 * Builds a retype-password check against the given field; that field's text is read again at
	 * each validate call.
	 */
	public FieldValidator(TextView password, String name, int min_length){
		mName = name;
		MIN_LENGTH=min_length;
		mType = ValidateType.ValidateRepassword;
		mPassword = password;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            this.validate((TextView)v);
        }
	}
	public boolean validate(TextView textView){
		boolean result = false;
		if (mType == ValidateType.ValidateText){
			// The empty test comes first, so an empty field gets this message even when MIN_LENGTH
			// is 0. With MIN_LENGTH 6, "abc" (length 3) gets "must be 6 length" instead.
			if (textView.getText().toString().equals("")){
		        textView.setError(mName + " must be not empty");
		    }
			else if (textView.getText().length() < MIN_LENGTH){
				textView.setError(mName + " must be " + MIN_LENGTH + " length");
			}
		    else {
		    	textView.setError(null);   
			    result = true;
		    }
		}else if (mType == ValidateType.ValidateEmail){
			if (textView.getText().toString().equals("")){
		        textView.setError(mName + " must be not empty");
		    }else{
				boolean matches = Patterns.EMAIL_ADDRESS.matcher(textView.getText().toString()).matches();
			    if (matches){
			    	textView.setError(null);   
				    result = true;
			    }else{
			    	textView.setError("Not valid email");
			    }
		    }
		}else if (mType == ValidateType.ValidateRepassword){
		    if (textView.getText().toString().equals("")){
		        textView.setError(mName + " must be not empty");
		    }
		    else if (mPassword.getText().toString().equals(textView.getText().toString())){
			    	textView.setError(null);   
				    result = true;
		    }else{
		    	textView.setError(mName + " must be the same as the password");
		    }
		}else{
			textView.setError(null);
			result = true;
		}
		return result;
	}
}
