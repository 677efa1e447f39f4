/*
 * Translucent overlay labelled "Debug" that fills its parent over an ad. Tapping it opens a dialog
 * whose title is a localised text and whose message is the ad's debug value.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;

public class AdDebugOverlayView extends TextView {

	private final Ad ad;

	public AdDebugOverlayView(Context context, Ad ad) {
		super(context);
		
		this.ad = ad;

		initView();
	}

	private void initView() {

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setLayoutParams(lp);

		setText("Debug");
		// Colours are ARGB: the leading 0x88 makes both the text and the background roughly half
		// opaque.
		setTextColor(0x88FFFFFF);
		setGravity(Gravity.CENTER);
		
		setBackgroundColor(0x8833CCFF);
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Title and message are fetched on every tap, so the dialog shows the ad's debug
				// value as it is at that moment.
				String title = new LocalizedTextsProvider().getText(getContext(), LocalizedTextsProvider.TextResources.TXT_DEBUG_LANDING_PAGE);
				String message = ad.getAppDebugValue();
				
				AlertDialog alertDialog = 
						new AlertDialog.Builder(getContext())
							.setTitle(title)
							.setMessage(message)
							.create();
					
					alertDialog.show();
			}
		});
		
	}
}
