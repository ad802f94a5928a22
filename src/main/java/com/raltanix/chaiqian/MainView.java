/*
 * Menu screen view laid out on a 480x320 design grid, which LoadPic scales to the real view size
 * once the size is first known. Touches are handled on press only: the help overlay takes them
 * first, then the settings overlay, then the three menu buttons. A button press stores a choice in
 * m_nSel and posts a delayed message, and 300 ms later TimerProc opens settings, starts DingGame
 * or opens help. onDraw paints a prebuilt background and then whichever overlay is open. The
 * owning Ding activity sets g_nVol (0..10), and the view saves it through myAct.
 */
package com.raltanix.chaiqian;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View
{
   /**
    * Pending menu choice: 0 is settings, 1 is start, 2 is help and -1 means handled. The field
    * starts at 0 only by Java default.
    */
   private int m_nSel;
   private int m_nScreenWidth, m_nScreenHeight;
   /**
    * The Handler is created with the view on the UI thread, so delayed messages run TimerProc on
    * that thread and may touch the view directly.
    */
   private RefreshHandler myTimer = new RefreshHandler();
   private Bitmap bitBack, bitHelp, bitVol, bitBar, bitPT;
   public int g_nVol;
   private int nVolWidth, nVolHeight;
   private int nVolx, nVoly;
   private Paint myPaint = new Paint();
   private int nTxtH, nTxtx, nTxty;
   /**
    * All these rectangles are in 480x320 design coordinates until LoadPic rescales them in place.
    */
   private Rect rstStart = new Rect(186, 251, 296, 311);
   private Rect rstSet = new Rect( 36, 251, 146, 311);
   private Rect rstHelp = new Rect(336, 251, 446, 311);
   private Rect rstOK = new Rect(194, 195, 284, 228);
   private Rect rstSub = new Rect(132, 137, 187, 184);
   private Rect rstAdd = new Rect(293, 137, 348, 184);
   /**
    * Only left, top and bottom of this rectangle are scaled; onDraw recomputes right from the
    * volume on every draw.
    */
   private Rect rstBar = new Rect(190, 155, 290, 165);

   private Rect rstRe = new Rect(182, 254, 267, 309);
   
   private String[] strName = new String[6];
   private String[] strArm = new String[6];
   private String[] strHit = new String[6];
   private String[] strSpeed = new String[6];
   
   /**
    * Index 0..5 into the four text arrays and rstHSel, chosen on the help overlay.
    */
   private int HSelIndex;
   private Rect[] rstHSel = new Rect[6];
   
   public MainView(Context context, AttributeSet attrs)
   {
   	  super(context, attrs);
   	  strName[0] = "丁老爷子";
   	  strName[1] = "丁老爸";
   	  strName[2] = "丁老妈";
   	  strName[3] = "丁自酷";
   	  strName[4] = "丁小小";
   	  strName[5] = "丁小妹";
   	  
   	  strArm[0] = "单人";
   	  strArm[1] = "一小片";
   	  strArm[2] = "单人";
   	  strArm[3] = "一小片";
   	  strArm[4] = "单人";
   	  strArm[5] = "一小片";
   	  
   	  strHit[0] = "高伤害";
   	  strHit[1] = "低伤害";
   	  strHit[2] = "低伤害";
   	  strHit[3] = "高伤害";
   	  strHit[4] = "低伤害";
   	  strHit[5] = "低伤害";
   	  
   	  strSpeed[0] = "速度慢";
   	  strSpeed[1] = "速度慢";
   	  strSpeed[2] = "速度慢";
   	  strSpeed[3] = "速度慢";
   	  strSpeed[4] = "速度快";
   	  strSpeed[5] = "速度慢";
   	  
   	  rstHSel[0] = new Rect(184, 54, 249, 144);
   	  rstHSel[1] = new Rect(276, 54, 341, 144);
   	  rstHSel[2] = new Rect(362, 54, 427, 144);
   	  rstHSel[3] = new Rect(190, 158, 255, 248);
   	  rstHSel[4] = new Rect(275, 158, 340, 248);
   	  rstHSel[5] = new Rect(362, 158, 427, 248);
   }
   /**
    * Guards LoadPic so the rectangles are scaled only once; scaling them a second time would
    * multiply already scaled values.
    */
   public boolean bLoad = true;
   public boolean bHelp = false; 
   /**
    * Runs 300 ms after a menu press and acts on m_nSel, setting it back to -1. For example, a
    * press on Set stores 0, and here that opens the settings overlay and redraws.
    */
   private void TimerProc(int nFlag)
   {
      if (m_nSel ==0)
      {
    	  bSet = true;
    	  m_nSel = -1;
    	  invalidate();
      }
      else if (m_nSel ==1)
   	  {
   		 Intent intent = new Intent();
   		 // Starts the game activity by explicit class name. No redraw follows, so the loading text
   		 // stays on screen until the next repaint.
   		 intent.setClassName("com.raltanix.chaiqian", "com.raltanix.chaiqian.DingGame");
   		myAct.startActivity(intent);
   		 m_nSel = -1;
   	  }
      else if (m_nSel==2)
      {
    	 bHelp = true;
    	 HSelIndex = 0;
     	 m_nSel = -1;
     	 invalidate();
      }
   }
   
   class RefreshHandler extends Handler
   {
       @Override
       public void handleMessage(Message msg)
       {
       	TimerProc(msg.what);
       }
       /**
        * Removes pending what=0 messages before queuing the new one. Every caller passes 0, so a
        * second press within 300 ms replaces the first choice instead of queuing both.
        */
       public void sleep(int delayMillis, int nWhat) 
       {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(nWhat), delayMillis);
       }
   };
   private void LoadPic()
   {
   	  int nW, nH;
   	  Canvas can;
   	  Resources r = this.getContext().getResources();
   	  // Text height is 16/320 of the view height; on a 720-pixel-high view that is 36 px.
   	  nTxtH = m_nScreenHeight * 16/320;
   	  myPaint.setAntiAlias(true);
   	  myPaint.setTextSize(nTxtH);
   	  
   	  // Multiplying before dividing keeps integer precision. For example, rstStart.left 186 on a
   	  // 1280-wide view becomes 186*1280/480 = 496.
   	  nVolx = m_nScreenWidth * 120/480;
   	  nVoly = m_nScreenHeight * 80/320;
   	  nTxtx = m_nScreenWidth * 52/480;
   	  nTxty = m_nScreenHeight * 110/320;
   	  
   	  rstStart.left =  rstStart.left * m_nScreenWidth / 480;
   	  rstStart.right =  rstStart.right * m_nScreenWidth / 480;
   	  rstStart.top =  rstStart.top * m_nScreenHeight / 320;
   	  rstStart.bottom =  rstStart.bottom * m_nScreenHeight / 320;
   	  
   	  rstSet.left =  rstSet.left * m_nScreenWidth / 480;
   	  rstSet.right =  rstSet.right * m_nScreenWidth / 480;
   	  rstSet.top =  rstSet.top * m_nScreenHeight / 320;
   	  rstSet.bottom =  rstSet.bottom * m_nScreenHeight / 320;
   	  
   	  rstHelp.left =  rstHelp.left * m_nScreenWidth / 480;
   	  rstHelp.right =  rstHelp.right * m_nScreenWidth / 480;
   	  rstHelp.top =  rstHelp.top * m_nScreenHeight / 320;
   	  rstHelp.bottom =  rstHelp.bottom * m_nScreenHeight / 320;
   	  
   	  rstOK.left =  rstOK.left * m_nScreenWidth / 480;
   	  rstOK.right =  rstOK.right * m_nScreenWidth / 480;
   	  rstOK.top =  rstOK.top * m_nScreenHeight / 320;
   	  rstOK.bottom =  rstOK.bottom * m_nScreenHeight / 320;
   	  
   	  rstSub.left =  rstSub.left * m_nScreenWidth / 480;
   	  rstSub.right =  rstSub.right * m_nScreenWidth / 480;
   	  rstSub.top =  rstSub.top * m_nScreenHeight / 320;
   	  rstSub.bottom =  rstSub.bottom * m_nScreenHeight / 320;
   	  
   	  rstAdd.left =  rstAdd.left * m_nScreenWidth / 480;
   	  rstAdd.right =  rstAdd.right * m_nScreenWidth / 480;
   	  rstAdd.top =  rstAdd.top * m_nScreenHeight / 320;
   	  rstAdd.bottom =  rstAdd.bottom * m_nScreenHeight / 320;
   	  
   	  rstBar.left =  rstBar.left * m_nScreenWidth / 480;
   	  rstBar.top =  rstBar.top * m_nScreenHeight / 320;
   	  rstBar.bottom =  rstBar.bottom * m_nScreenHeight / 320;
   	  
   	  rstRe.left =  rstRe.left * m_nScreenWidth / 480;
   	  rstRe.right =  rstRe.right * m_nScreenWidth / 480;
   	  rstRe.top =  rstRe.top * m_nScreenHeight / 320;
   	  rstRe.bottom =  rstRe.bottom * m_nScreenHeight / 320;
   
   	  
   	  for (int i=0; i<6; i++)
   	  {
   		  rstHSel[i].left =  rstHSel[i].left * m_nScreenWidth / 480;
   		  rstHSel[i].right =  rstHSel[i].right * m_nScreenWidth / 480;
   		  rstHSel[i].top =  rstHSel[i].top * m_nScreenHeight / 320;
   		  rstHSel[i].bottom =  rstHSel[i].bottom * m_nScreenHeight / 320;
   	  }
   	  
   	  // The background is opaque and uses RGB_565, while the overlay bitmaps use ARGB_4444 to keep
   	  // their transparency.
   	  bitBack = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Bitmap.Config.RGB_565);
   	  can = new Canvas(bitBack);
   	  Drawable dra = r.getDrawable(R.drawable.main);
   	  dra.setBounds(0, 0, m_nScreenWidth, m_nScreenHeight);
   	  dra.draw(can);
   	  
   	  bitHelp = Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Bitmap.Config.ARGB_4444);
   	  can = new Canvas(bitHelp);
   	  dra = r.getDrawable(R.drawable.help);
   	  dra.setBounds(0, 0, m_nScreenWidth, m_nScreenHeight);
   	  dra.draw(can);
   	  
      // The volume panel is half the view in each dimension.
      nW = m_nScreenWidth * 240/480;
      nH = m_nScreenHeight * 160/320;
      bitVol = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);
      can = new Canvas(bitVol);
      dra = r.getDrawable(R.drawable.end);
      dra.setBounds(0, 0, nW, nH);
      dra.draw(can);
   
      // The bar width of 100/480 equals rstBar's design width (290-190), so at volume 10 the bar
      // fills the whole scaled rectangle.
      nVolWidth = m_nScreenWidth *100/480;
      nVolHeight = m_nScreenHeight * 10/320;
      nW = nVolWidth;
      nH = nVolHeight;
      bitBar = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);
      can = new Canvas(bitBar);
      dra = r.getDrawable(R.drawable.hp1);
      dra.setBounds(0, 0, nW, nH);
      dra.draw(can); 
      
      nW =  m_nScreenWidth * 28/480;
      nH =  m_nScreenHeight * 25/320;
      bitPT = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);
      can = new Canvas(bitPT);
      dra = r.getDrawable(R.drawable.mypt);
      dra.setBounds(0, 0, nW, nH);
      dra.draw(can);
   }

   public Ding myAct;   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
	   // Only presses are acted on. Returning true for every action keeps the view receiving the
	   // rest of each gesture.
	   int nCode = event.getAction();
   	
	   if (nCode ==MotionEvent.ACTION_DOWN)
	   {
	   	  int xx = (int) event.getX();
	   	  int yy = (int) event.getY();
	   	  // The help overlay is checked before settings, so a press while help is open never
	   	  // reaches the settings or menu buttons.
	   	  if (bHelp)
	   	  {
	   		 // The close area is tested before the portrait areas; a press inside none of them
	   		 // does nothing.
	   		 if (rstRe.contains(xx, yy))
	   		 {
	   			 bHelp = false;
	   			 invalidate();
	   		 }
	   		 
	   		 for (int i=0;i<6; i++)
	   		 {
	   			 if (rstHSel[i].contains(xx, yy))
	   			 {
	   				 HSelIndex = i;
	   				 invalidate();
	   				 return true;
	   			 }
	   		 }
	   	  }
	   	  else if (bSet)
		   	  {
		   		 if (rstOK.contains(xx, yy))
		   		 {
		   			// Saves before clearing bSet, so the stored volume matches what the overlay
		   			// showed.
		   			myAct.SavePara();
		   	    	bSet = false;
		   	    	invalidate();
		   		 }
		   		 else if (rstSub.contains(xx, yy))
		   		 {
		   			 g_nVol--;
		   			 // Volume is clamped to 0..10 in both directions, the range the bar and the
		   			 // game's divide-by-ten expect.
		   			 if (g_nVol<0) g_nVol = 0;
		   			 invalidate();
		   		 }
		   		 else if (rstAdd.contains(xx, yy))
		   		 {
		   			 g_nVol++;
		   			 if (g_nVol>10) g_nVol = 10;
		   			 invalidate();
		   		 }
		   	  }
		   else
		   {
			   if (rstStart.contains(xx, yy))
			   {
		    	 // Start redraws at once, so the loading text shows during the 300 ms delay; Set
		    	 // and Help redraw only when TimerProc runs.
		    	 m_nSel = 1;
				 invalidate();
				 myTimer.sleep(300, 0);
			   }
			   
			   else if (rstSet.contains(xx, yy))
		   	   {
				    m_nSel = 0;
				    myTimer.sleep(300, 0);
		   	   } 
			   else if (rstHelp.contains(xx, yy))
		   	   {
				    m_nSel = 2;
				    myTimer.sleep(300, 0);
		   	   } 
		   }
	   	  
	   	  
	   }
	   return true;
   }
   
   public boolean bSet = false;
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);   
      // Each draw repaints the whole background before any overlay.
      canvas.drawBitmap(bitBack, 0, 0, null);
      if (m_nSel==0)
      {
      }
      else if (m_nSel==1)
      {
    	  myPaint.setARGB(255, 0, 0, 255);
   	      canvas.drawText("正在装入,请稍候...", 0, m_nScreenHeight *20/320, myPaint);
   	     
      }
      if (bSet)
      {
    	 // Dims the menu with black at alpha 192 before the panel is drawn on top.
    	 canvas.drawARGB(192, 0, 0, 0); 
    	 canvas.drawBitmap(bitVol, nVolx, nVoly, null);
    	 Rect rstSrc = new Rect();
    	 // The bar width scales with the volume. With nVolWidth 266 (a 1280-wide view) and g_nVol
    	 // 3, nW is 79. The source crop and the destination then share that width, so the bar is
    	 // clipped rather than stretched.
    	 int nW = nVolWidth * g_nVol / 10;
    	 rstSrc.top = 0;
    	 rstSrc.bottom = nVolHeight;
    	 rstSrc.left = 0;
    	 rstSrc.right = nW;
    	 rstBar.right = rstBar.left + nW;
    	 canvas.drawBitmap(bitBar, rstSrc, rstBar, null); 
      }
      if (bHelp)
      {
    	  canvas.drawARGB(192, 0, 0, 0);
    	  canvas.drawBitmap(bitHelp, 0, 0, null);
    	  // The marker sits at the top-left corner of the selected portrait's scaled rectangle.
    	  canvas.drawBitmap(bitPT, rstHSel[HSelIndex].left, rstHSel[HSelIndex].top, null);
    	  int nx=nTxtx, ny = nTxty;
    	  myPaint.setARGB(255,0,0,0);
    	  canvas.drawText("<"+strName[HSelIndex]+">", nx, ny, myPaint);
    	  // After the name line the gap is 12 px plus the text height; later lines use 6 px.
    	  ny += nTxtH + 12;
    	  canvas.drawText(strArm[HSelIndex], nx, ny, myPaint);
    	  ny += nTxtH + 6;
    	  canvas.drawText(strHit[HSelIndex], nx, ny, myPaint);
    	  ny += nTxtH + 6;
    	  canvas.drawText(strSpeed[HSelIndex], nx, ny, myPaint);
      }
   }
   
   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh)
   {
   	super.onSizeChanged(w, h, oldw, oldh);
   	// Only the first size is used; later size changes keep the layout and bitmaps built for that
   	// first size.
   	if (bLoad)
       {
   	   m_nScreenWidth = w;
       m_nScreenHeight = h;
       LoadPic();
       bLoad = false;
       }
   }
}
