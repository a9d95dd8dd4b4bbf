/*
 * Works out the device's telephone number and sends it to the server through the RTSP client. At
 * construction it tries, in order, the "telephone_number" shared preference, then the
 * TelephonyManager line-1 number (saved when non-empty), then a dialog that cannot be cancelled.
 * Whatever is entered in the dialog is saved with its whitespace removed. Because the dialog
 * answer comes later, mTelNumber can still be null if SendTelephoneNumber runs right after
 * construction.
 */
package net.lorvora.simplertspclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;

import net.ixvaza.streaming.rtsp.RtspClient;

public class TelephoneIdHandler {

	/**
	 * Set from the preferences, the phone or the dialog; null until one of them supplies a value.
	 */
	private String mTelNumber;
	private SharedPreferences mPrefs;
	private RtspClient mRtspClient;
	private Context mContext;
	
	public TelephoneIdHandler(SharedPreferences prefs, RtspClient rtspClient, Context context) {
		mPrefs = prefs;
		mRtspClient = rtspClient;
		mContext = context;
		
		LoadTelephoneNumber();
	}
	
	public void LoadTelephoneNumber() {
		// Load telephone number from shared preferences
		String telNumber = mPrefs.getString("telephone_number", null);
		if (telNumber != null && !telNumber.isEmpty()) {
			mTelNumber = telNumber;
		}
		else {
			// If no number in shared preferences: try to load it from phone 
			telNumber = ReadTelephoneNumberFromPhone();
			if (telNumber != null && !telNumber.isEmpty()) {
				SaveTelephoneNumber(telNumber);
			}
			else {
				// If no number loaded from phone: ask user for the telephone number
				ReadTelephoneNumberFromUser();
			}
		}
	}
	
	public void SendTelephoneNumber() {
		mRtspClient.updateTelephoneNumber(mTelNumber);
	}

	private void SaveTelephoneNumber(String number) {
		mTelNumber = number;
		// Store it in shared preferences
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("telephone_number", mTelNumber);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}
	
	private String ReadTelephoneNumberFromPhone() {
		TelephonyManager phoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty result makes LoadTelephoneNumber fall back to the dialog.
		return phoneManager.getLine1Number();
	}
	
	private void ReadTelephoneNumberFromUser() {
		final EditText telNumberEditText = new EditText(mContext);
		telNumberEditText.setText("");
		telNumberEditText.setHint("0655555555");
		telNumberEditText.setSingleLine();
		telNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(telNumberEditText);
		builder.setPositiveButton(mContext.getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Whitespace is stripped, so "06 55 55" becomes "065555". An empty entry is still
				// saved as "", and the next LoadTelephoneNumber asks again.
				String readNumber = telNumberEditText.getText().toString().replaceAll("\\s+", "");
				SaveTelephoneNumber(readNumber);
			}
        });
		// Back and outside touches cannot dismiss the dialog, so Save is the only way out.
		builder.setCancelable(false);
		builder.setTitle(mContext.getString(R.string.enter_your_number));
		builder.setMessage(mContext.getString(R.string.please_type_in_your_number));

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
