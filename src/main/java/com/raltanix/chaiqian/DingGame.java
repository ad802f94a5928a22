/*
 * Game activity that builds the full-screen game layout, links the GameView back to itself, and
 * seeds the view with the volume and seven per-slot enable flags from the shared preferences file.
 * Lifecycle events are passed on: pause pauses the game, and destroy lets the view run its own
 * teardown. SavaPara writes the seven flags back under the same keys. GetPara forces slot 0 on
 * after every load.
 */
package com.raltanix.chaiqian;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DingGame extends Activity {
    private GameView myView;
    private String appKey="YOUR_AD_APP_KEY";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game);
        LinearLayout adlayout;
	    adlayout = findViewById(R.id.adLayout);
	   
	    // The view is wired and loaded only when the ad layout is found in the inflated layout.
	    if (adlayout != null) {
		        adlayout.invalidate();
		        
		        myView = findViewById(R.id.myGame);
		        myView.myAct = this;  
		        GetPara();
	        }       
   
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is made focusable each time the activity comes back to the foreground.
        myView.setFocusable(true);
    }
    @Override
    protected void onPause() {
        // The game is paused before the framework pauses the activity.
        myView.GamePause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close an open overlay, otherwise ask to exit.
        	if (myView.bSel2) 
        		myView.bSel2=false;
        	else if (myView.bHelp)
        		myView.bHelp=false;
        	else
        		myView.ExitDlgShow();
            // Back is always consumed here, so it never finishes the activity directly; leaving
            // goes through the exit dialog.
            return true;
        }
         return super.onKeyDown(keyCode, event);
       }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myView.myDes();
        System.gc();
    }
    private void GetPara()
    {
       SharedPreferences settings = getSharedPreferences("com.raltanix.chaiqian", MODE_PRIVATE);
       // Stored volume is 0..10 (the menu clamps it); 7 gives fVol 0.7 and fVol2 0.175, the
       // default 3, the one the menu shows, gives 0.3 and 0.075.
       myView.fVol = settings.getInt("g_nVol", 3) / 10f;
       // The second volume is a quarter of the first, e.g. 0.3 gives 0.075.
       myView.fVol2 = myView.fVol / 4f;
       // Keys run from mySelEn0 to mySelEn6, and a missing key reads as false.
       for (int i=0; i<7; i++)
          myView.mySelEn[i] = settings.getBoolean("mySelEn"+i, false);  
       // This overrides the stored value, so slot 0 stays enabled even if false was saved.
       myView.mySelEn[0] = true;
       
    }
    public void SavaPara()
    {
        SharedPreferences settings = getSharedPreferences("com.raltanix.chaiqian", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Uses the same seven keys that GetPara reads.
        for (int i=0;i<7;i++)
           editor.putBoolean("mySelEn"+i, myView.mySelEn[i]);
        editor.commit();
    }
}
