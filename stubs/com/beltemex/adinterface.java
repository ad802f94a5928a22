// Stand-in for the ad services' interface (not rebuilt here): it takes the calls and shows no ad.
package com.beltemex;

import android.app.Activity;

public class adinterface {
	public void setinterface_ts(Activity act)
	{
	}
	public void setinterface_qsopen(Activity act)
	{
	}
}
