package com.ralsadex.account.ui;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

class EmojiInputFilter implements InputFilter {
	final DisableEmojiEditText editText;
	
	EmojiInputFilter(DisableEmojiEditText editText){
		this.editText=editText;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Always returns a new sequence, even when nothing is removed.
		StringBuffer buffer = new StringBuffer();         
		for (int i = start; i < end; i++) {
		    char codePoint = source.charAt(i); 
		    // A match drops this char. For the high surrogates 0xD83C and 0xD83D, the char
		    // after it is dropped too, removing the whole surrogate pair, and so is a variation
		    // selector 0xFE0F after a symbol.
		    if(codePoint==0xD83C||codePoint==0xD83D||codePoint==0x274C
		    		||codePoint==0x2615||codePoint==0x26BD||codePoint==0x2753||codePoint==0x2728
		    		||codePoint==0x2B50||codePoint==0x26A1||codePoint==0x2601
		    		||codePoint==0x2B55||codePoint==0x26C4) {
		    	if (codePoint==0xD83C||codePoint==0xD83D||(i+1<end&&source.charAt(i+1)==0xFE0F)) i++;
		    }else{
                buffer.append(codePoint);
            }
		}
		 if (source instanceof Spanned) {
	            SpannableString sp = new SpannableString(buffer);
	            // Carries the source's spans over to the filtered text.
	            TextUtils.copySpansFrom((Spanned) source, start, start + buffer.length(), null, sp, 0);
	            return sp;
	        } else {
	            return buffer;
	        }
	}

}
