/*
 * Stand-in for the ad SDK's banner view, which cannot be had here. It serves no ads: it is an
 * empty view that keeps the request interval it is given. The app adds it only when
 * AppData.IsFullVersion() is false.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private int requestInterval;

	public AdView(Context context)
	{
		super(context);
	}

	public void setRequestInterval(int seconds)
	{
		requestInterval = seconds;
	}
}
