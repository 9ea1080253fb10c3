/*
 * Activity that runs one speech recognition request. onCreate sets up a titleless window that
 * keeps the screen on and blurs what lies behind it, then starts recognition through a new
 * SpeechInput. onActivityResult finishes the activity once SpeechInput reports that it handled a
 * result.
 */
package com.QuanoTra.MNLogInKeyboard.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.QuanoTra.MNLogInKeyboard.R;
import com.QuanoTra.MNStd.SpeechInput;

public class MNVoiceRecognition extends Activity {

	public SpeechInput speechInput;

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(speechInput.onActivityResult(requestCode, resultCode, data))
			finish();
		
         super.onActivityResult(requestCode, resultCode, data);
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        		WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
		speechInput = new SpeechInput();
		speechInput.startSpeechRecognition(this, getString(R.string.app_name));
	}
}
