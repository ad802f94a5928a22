/*
 * Launch activity that shows the full-screen menu view from the main layout and loads the stored
 * volume into it. It links the view back to itself so the view can save settings and start the
 * game, then passes itself to two setters of an adinterface instance. After the volume is
 * confirmed, the view calls SavePara, which writes it to the preferences file that DingGame reads.
 * Back closes an open overlay and otherwise falls through to default handling.
 */
package com.raltanix.chaiqian;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.beltemex.adinterface;

public class Ding extends Activity {
    private MainView myView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView; Android rejects
        // requestWindowFeature once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set our main view
        setContentView(R.layout.main);
        onkeyDownListen();
        this.myView = findViewById(R.id.myMain);
      
        // GetPara writes into myView, so it has to run after findViewById has assigned the view,
        // or it dereferences null.
        GetPara();
        // The view uses this back-reference to call SavePara and to start DingGame.
        myView.myAct = this;  
        startgamefor();
    }
    public void GetPara()
    {
      // Same file, key and default 3 that DingGame reads.
      SharedPreferences settings = getSharedPreferences("com.raltanix.chaiqian", MODE_PRIVATE);
      myView.g_nVol = settings.getInt("g_nVol", 3); 
     
    }
    public void SavePara()
    {
        SharedPreferences settings = getSharedPreferences("com.raltanix.chaiqian", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("g_nVol", myView.g_nVol);
    
        // commit writes synchronously, so DingGame sees the new volume when it starts later.
        editor.commit();
    }
    public void onkeyDownListen()
    {
    	 
    	  
    	
    	   
   
    	  
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Close the settings or help overlay first.
        	if (myView.bSet)
        	{ 	myView.bSet=false;
        		myView.invalidate();
        		return true;
        	}
        	if (myView.bHelp)
        	{
        		myView.bHelp = false;
        		myView.invalidate();
        		return true;
        	} 

        }
         // When no overlay is open, Back reaches the default handling.
         return super.onKeyDown(keyCode, event);
       }
    private void startgamefor()//进入游戏前加载这个，请把这行放到你切换的地方
     {
	  
    	adinterface  gs = new adinterface();
    	gs.setinterface_ts(this);
    	gs.setinterface_qsopen(this);
   
	
	
    }
 
}
