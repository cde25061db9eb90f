/*
 * Shows a title-less dialog holding the given error text and an OK button that dismisses it; the
 * message is stored at construction and only placed into the layout once the dialog is created.
 */
package com.zalrinix.digx.mobile.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrinix.dnsbank.R;

public class CustomErrorDialog extends Dialog {
	String errorMsg;

	public CustomErrorDialog(Context context,String errorMsg) {
		super(context);
		this.errorMsg=errorMsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.custom_error_dialog);

		TextView errorTextView=findViewById(R.id.errorMsgTxtVw);
		errorTextView.setText(errorMsg);

		this.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomErrorDialog.this.dismiss();
			}
		});

	}
}
