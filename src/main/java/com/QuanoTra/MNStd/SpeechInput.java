/*
 * Launches the system speech recognizer and turns its result into text for the keyboard. The host
 * must route activity results to onActivityResult, which stores the first match in
 * MNLogInIME.pendingText and signals voiceResultHandler after 700 ms, with what 1 for text and 0
 * for none.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.QuanoTra.MNLogInKeyboard.MNLogInIME;

import java.util.ArrayList;

public class SpeechInput 
{
	public String recognizedText = null;

	public void startSpeechRecognition(Activity activity, String promptText)
	{
		try
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);

			// Request code 34883 must match the check in onActivityResult.
			activity.startActivityForResult(intent, 34883);
		}
		catch(ActivityNotFoundException e)
		{
			// No recognizer: the keyboard shows the no-text message.
			MNLogInIME.voiceResultHandler.sendEmptyMessageDelayed(0, 700L);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean isHandled = true;

		if (requestCode == 34883)
		{
			recognizedText = null;
			if(resultCode == Activity.RESULT_OK)
			{
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				
				if (matches != null) 
				{
					// Only the top match is kept, with a space appended, so "hello" becomes "hello
					// ".
					recognizedText = new String(StringUtils.concat(new StringBuilder(), matches.get(0), " "));
					
					if (recognizedText != null)
					{
						MNLogInIME.pendingText = new String(recognizedText);
					}
				}
			}
	
			if(recognizedText == null || recognizedText.trim().length() <= 0)
			{
				MNLogInIME.voiceResultHandler.sendEmptyMessageDelayed(0, 700L);
			}
			else
			{
				MNLogInIME.voiceResultHandler.sendEmptyMessageDelayed(1, 700L);
			}
		}
		else
		{
			// Other request codes return false so the caller can handle them.
			isHandled = false;
		}

		return isHandled;
	}
}
