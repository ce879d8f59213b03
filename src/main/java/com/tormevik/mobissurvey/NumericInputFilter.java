package com.tormevik.mobissurvey;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The edit is accepted or rejected by matching the text it would give: dest with source put in.
 */
public class NumericInputFilter implements InputFilter {

    Pattern mPattern;
    
    public NumericInputFilter(int precision, int scale){
    // precision 5 and scale 3 give up to 5 digits, optionally "." plus up to 3 digits. The empty
    // string or a lone "." also match.
    mPattern = Pattern.compile("[0-9]{0,"+precision+"}+((\\.[0-9]{0,"+scale+"})?)||(\\.)?");
    }

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
	    Matcher matcher=mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
	    if(!matcher.matches()){
	    	// Returning "" drops the inserted text. Returning null keeps it as typed.
	    	return "";
	    }
	    // The pattern itself enforces the allowed input, so no other checking is needed
	    return null;
	}

}
