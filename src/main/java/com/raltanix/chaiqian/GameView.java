/*
 * Runs the defence game as a custom View: a Handler re-posts itself every FRAME_MS (50 ms) to call
 * Run, which advances one frame only while nState is 1 and otherwise just redraws. Touches are
 * mapped into the 480x320 design space and step a state machine through stage select, the member
 * picker, help, pause and the win or lose banner, while onDraw paints the same state on a canvas
 * scaled to the view. Workers live in the parallel arrays nWx, nWhp and nWkind, indexed by spawn
 * order up to nSpawned, and the six spots share the index of nSpot, nCool, nShot and nShotX.
 * Bitmaps are built once, at the view's first size, and myDes stops the timer and frees the media
 * and bitmaps.
 */
package com.raltanix.chaiqian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Game screen: the family defends its house against the demolition workers. Everything is laid out
 * in the 480x320 design space; onDraw scales the canvas to the view once the bitmaps are loaded.
 */
public class GameView extends View
{
   /**
    * Owning activity; it is dereferenced when a stage is won (to save) and by the exit dialog, so
    * it must be set before either happens.
    */
   public DingGame myAct;
   /**
    * fVol is applied to the music at each StartStage; fVol2 is the left and right volume of every
    * hit sound.
    */
   public float fVol, fVol2;
   /** Stage i is open; DingGame loads and saves these flags. */
   public boolean[] mySelEn = new boolean[7];
   /** Member picker overlay, opened by a tap on an empty spot. */
   public boolean bSel2 = false;
   /**
    * Opened from the help box on stage select; after a pause, the next tap only closes it.
    */
   public boolean bHelp = false;

   /** 0 stage select, 1 playing, 2 won, 3 lost. */
   int nState = 0;
   /**
    * Zero-based stage index, 0 to 6; it scales the spawn interval, the worker count and the worker
    * HP.
    */
   int nStage;
   /**
    * While true the timer is stopped and the next tap only resumes play.
    */
   boolean bPause = false;
   /**
    * Captured on the first size change only, so the bitmaps and the touch mapping keep that first
    * size.
    */
   private int m_nScreenWidth, m_nScreenHeight;
   /**
    * Stays true until LoadPic runs, so myDes skips recycling bitmaps that were never made.
    */
   private boolean bLoad = true;
   private RefreshHandler myTimer = new RefreshHandler();
   private Paint myPaint = new Paint();
   MediaPlayer myMusic;
   SoundPool mySound;

   // The six family members, in the order of the menu's help.
   private String[] strName = {"丁老爷子", "丁老爸", "丁老妈", "丁自酷", "丁小小", "丁小妹"};
   /**
    * Whether a member's hit also reaches every live worker within AREA of its target.
    */
   private boolean[] bArea = {false, true, false, true, false, true};
   private int[] nDamage = {10, 4, 4, 10, 4, 4};
   /** Frames between two hits: fast or slow. */
   private int[] nReload = {20, 20, 20, 20, 10, 20};
   /**
    * SoundPool sample ids; member m plays nHitSnd[m].
    */
   private int[] nHitSnd = new int[6];
   private int[] nPicId = {R.drawable.md1, R.drawable.md2, R.drawable.md3, R.drawable.md4, R.drawable.md5, R.drawable.m2};
   private int[] nDrId = {R.drawable.dr0, R.drawable.dr1, R.drawable.dr2, R.drawable.dr3, R.drawable.dr4};
   private Bitmap[] bitMember = new Bitmap[6];
   private Bitmap[] bitDr = new Bitmap[5];
   private Bitmap bitBack, bitHelp, bitHouse, bitHouse2, bitHp, bitBox, bitLock, bitUnlock, bitSel, bitShot, bitWin, bitLose;

   /**
    * Workers stop at HOUSE_X, and each one standing there costs one house HP per frame; a spot
    * fires only at workers within REACH of its centre x.
    */
   static final int HOUSE_X = 110, HOUSE_HP = 100, REACH = 260, AREA = 40, FRAME_MS = 50;
   // Design rectangles; touches are mapped into this space rather than scaling the rectangles.
   private Rect rstHouse = new Rect(10, 110, 110, 250);
   private Rect rstHelpBtn = new Rect(200, 250, 280, 300);
   private Rect rstPanel = new Rect(90, 60, 390, 260);
   private Rect rstBanner = new Rect(140, 110, 340, 210);

   /** Member placed on each of the six spots, or -1; the picker fills spot nSpotSel. */
   int[] nSpot = new int[6];
   /**
    * Spot whose tap opened the picker.
    */
   private int nSpotSel;
   /**
    * Frames left before spot i may fire again, reloaded from its member's nReload.
    */
   private int[] nCool = new int[6];
   private int[] nShotX = new int[6];
   /**
    * Frames left for spot i's shot flash, drawn at nShotX[i].
    */
   private int[] nShot = new int[6];
   /**
    * Kept within 0..HOUSE_HP; because HOUSE_HP is 100, it is also the bar's width in design
    * pixels.
    */
   int nHouseHp;
   int nTick, nCount, nSpawned;
   /**
    * Sized 18 because the last stage, s = 6, sends 6 + 2*6 = 18 workers.
    */
   int[] nWx = new int[18], nWhp = new int[18], nWkind = new int[18];

   public GameView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      myPaint.setAntiAlias(true);
      mySound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
      int[] nRaw = {R.raw.hit, R.raw.hit0, R.raw.hit1, R.raw.hit2, R.raw.hit3, R.raw.hit4};
      for (int i=0; i<6; i++)
         nHitSnd[i] = mySound.load(context, nRaw[i], 1);
      myMusic = MediaPlayer.create(context, R.raw.bg);
      myMusic.setLooping(true);
      // The frame loop starts at construction, before any stage, so the select screen is redrawn
      // too.
      myTimer.sleep(FRAME_MS);
   }

   class RefreshHandler extends Handler
   {
       @Override
       public void handleMessage(Message msg)
       {
          Run();
          sleep(FRAME_MS);
       }
       /**
        * Removing any pending message first keeps at most one frame queued, so repeated calls
        * never speed the loop up.
        */
       public void sleep(int delayMillis)
       {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
       }
   };

   static Rect StageRect(int i)
   {
      // Seven 56x60 boxes at a 62-pixel pitch: i = 0 gives (30,120)-(86,180) and i = 6 gives
      // (402,120)-(458,180).
      return new Rect(30 + i*62, 120, 86 + i*62, 180);
   }
   static Rect SpotRect(int i)
   {
      // Two columns by three rows of 45x45 spots at a 50-pixel pitch; i = 3 is column 1, row 1,
      // giving (170,165)-(215,210).
      return new Rect(120 + (i%2)*50, 115 + (i/2)*50, 165 + (i%2)*50, 160 + (i/2)*50);
   }
   static Rect PickRect(int i)
   {
      // Three columns by two rows of 70x70 cells inside rstPanel; m = 5 gives (290,170)-(360,240).
      return new Rect(110 + (i%3)*90, 80 + (i/3)*90, 180 + (i%3)*90, 150 + (i/3)*90);
   }

   void StartStage(int s)
   {
      nStage = s;
      nState = 1;
      nHouseHp = HOUSE_HP;
      nTick = 0;
      // Old worker entries are not cleared; nSpawned = 0 hides them until they are overwritten.
      nSpawned = 0;
      // Later stages send more workers, closer together and tougher.
      nCount = 6 + 2*s;
      for (int i=0; i<6; i++)
      {
         nSpot[i] = -1;
         nCool[i] = 0;
         nShot[i] = 0;
      }
      // The volume is set at each start, so a change to fVol takes effect at the next stage.
      myMusic.setVolume(fVol, fVol);
      myMusic.start();
   }

   private void EndStage(int nEnd)
   {
      nState = nEnd;
      bSel2 = false;
      myMusic.pause();
      // Rewinding makes the next StartStage play the music from the beginning.
      myMusic.seekTo(0);
      // nStage < 6 keeps nStage+1 inside the seven flags; a win unlocks the next stage and saves
      // at once.
      if (nEnd == 2 && nStage < 6)
      {
         mySelEn[nStage+1] = true;
         myAct.SavaPara();
      }
   }

   /** One frame of play: workers come and walk, stand at the house and damage it, members hit. */
   void Run()
   {
      if (nState != 1)
      {
         invalidate();
         return;
      }
      nTick++;
      // Spawns on ticks 1, 1+k, 1+2k and so on, with k = 40 - 3*nStage: every 40 frames (2 s) on
      // stage 0 and every 22 frames on stage 6.
      if (nSpawned < nCount && nTick % (40 - 3*nStage) == 1)
      {
         nWkind[nSpawned] = (nSpawned + nStage) % 5;
         // For example, stage 0's first worker is kind 0 with 16 HP, and stage 2's first is kind 2
         // with 16 + 8 + 16 = 40 HP.
         nWhp[nSpawned] = 16 + 4*nWkind[nSpawned] + 8*nStage;
         nWx[nSpawned] = 480;
         nSpawned++;
      }
      // bAny is taken before members fire, so a worker killed in this frame still counts as alive,
      // and the win comes one frame later.
      boolean bAny = false;
      for (int j=0; j<nSpawned; j++)
      {
         if (nWhp[j] <= 0) continue;
         bAny = true;
         // Moving 2 design pixels a frame from x = 480, a worker needs 185 frames to reach
         // HOUSE_X; several standing workers drain the house together.
         if (nWx[j] > HOUSE_X)
            nWx[j] -= 2;
         else
            nHouseHp--;
      }
      if (nHouseHp <= 0)
      {
         // Clamped because several workers can push HP below zero in one frame, and the HP bar's
         // width needs a value of at least zero.
         nHouseHp = 0;
         EndStage(3);
         return;
      }
      for (int i=0; i<6; i++)
      {
         // Flashes fade on every spot, including empty ones and spots still reloading.
         if (nShot[i] > 0) nShot[i]--;
         int m = nSpot[i];
         if (m < 0) continue;
         if (nCool[i] > 0)
         {
            nCool[i]--;
            continue;
         }
         // Picks the nearest live worker within REACH of the spot's centre, with ties going to the
         // lower index; spot 0's centre is 142, so it first fires once a worker reaches x <= 402.
         int t = -1, x = SpotRect(i).centerX();
         for (int j=0; j<nSpawned; j++)
            if (nWhp[j] > 0 && Math.abs(nWx[j] - x) <= REACH && (t < 0 || Math.abs(nWx[j] - x) < Math.abs(nWx[t] - x)))
               t = j;
         if (t < 0) continue;
         Hit(m, t);
         nCool[i] = nReload[m];
         nShot[i] = 3;
         nShotX[i] = nWx[t];
         mySound.play(nHitSnd[m], fVol2, fVol2, 0, 0, 1f);
      }
      // Won only once every worker has spawned and none was alive at the start of the frame.
      if (!bAny && nSpawned == nCount)
         EndStage(2);
      invalidate();
   }

   /** Member m hits worker t: that one alone, or every worker within AREA of it. */
   void Hit(int m, int t)
   {
      // The caller passes only a live target; the target is always hit, and others only when alive
      // and within AREA of the target's x.
      int x = nWx[t];
      for (int j=0; j<nSpawned; j++)
         if (j == t || (bArea[m] && nWhp[j] > 0 && Math.abs(nWx[j] - x) <= AREA))
            nWhp[j] -= nDamage[m];
   }

   private boolean Placed(int m)
   {
      // Each member can stand on one spot at most; the picker hides and rejects placed members.
      for (int i=0; i<6; i++)
         if (nSpot[i] == m) return true;
      return false;
   }

   public void GamePause()
   {
      bPause = true;
      // The only way back is a tap, which restarts the timer in onTouchEvent; invalidate draws the
      // pause overlay once, since no frames follow.
      myTimer.removeMessages(0);
      if (myMusic.isPlaying()) myMusic.pause();
      invalidate();
   }

   public void ExitDlgShow()
   {
      new AlertDialog.Builder(myAct).setMessage("退出游戏?")
         .setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
               myAct.finish();
            }
         })
         .setNegativeButton("否", null).show();
   }

   public void myDes()
   {
      // The timer stops first so that Run cannot use the player after its release.
      myTimer.removeMessages(0);
      myMusic.release();
      mySound.release();
      if (bLoad) return;
      Bitmap[] all = {bitBack, bitHelp, bitHouse, bitHouse2, bitHp, bitBox, bitLock, bitUnlock, bitSel, bitShot, bitWin, bitLose};
      for (Bitmap b : all) b.recycle();
      for (Bitmap b : bitMember) b.recycle();
      for (Bitmap b : bitDr) b.recycle();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Only a press acts; other actions are consumed so that the press keeps arriving.
      if (event.getAction() != MotionEvent.ACTION_DOWN)
         return true;
      // The coordinate is truncated before scaling; a touch at x = 300 on a 960-pixel-wide view
      // gives 300*480/960 = 150.
      int xx = (int) event.getX() * 480 / m_nScreenWidth;
      int yy = (int) event.getY() * 320 / m_nScreenHeight;
      // The branches take priority in order, so one tap does exactly one thing: resume, close
      // help, close the picker, pick a stage, open the picker, or leave a banner.
      if (bPause)
      {
         bPause = false;
         // The music restarts only during play; on the select or banner screens it stays paused.
         if (nState == 1) myMusic.start();
         myTimer.sleep(FRAME_MS);
      }
      else if (bHelp)
         bHelp = false;
      else if (bSel2)
      {
         // A tap on a member not yet placed puts it on the chosen spot; any tap closes the picker.
         for (int m=0; m<6; m++)
            if (!Placed(m) && PickRect(m).contains(xx, yy))
               nSpot[nSpotSel] = m;
         bSel2 = false;
      }
      else if (nState == 0)
      {
         // Locked stages ignore taps, and the stage boxes do not overlap the help button.
         for (int i=0; i<7; i++)
            if (mySelEn[i] && StageRect(i).contains(xx, yy))
               StartStage(i);
         if (rstHelpBtn.contains(xx, yy))
            bHelp = true;
      }
      else if (nState == 1)
      {
         // Only an empty spot opens the picker; a placed member stays for the rest of the stage.
         for (int i=0; i<6; i++)
            if (nSpot[i] < 0 && SpotRect(i).contains(xx, yy))
            {
               nSpotSel = i;
               bSel2 = true;
            }
      }
      else
         nState = 0;
      invalidate();
      return true;
   }

   private Bitmap Pic(Resources r, int nId, int w, int h)
   {
      // Made at the screen's size of a w x h design rectangle, so the scaled canvas draws it 1:1.
      int nW = Math.max(1, w * m_nScreenWidth / 480), nH = Math.max(1, h * m_nScreenHeight / 320);
      Bitmap bit = Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_8888);
      Drawable dra = r.getDrawable(nId);
      dra.setBounds(0, 0, nW, nH);
      dra.draw(new Canvas(bit));
      return bit;
   }

   private void LoadPic()
   {
      Resources r = getContext().getResources();
      // Each design size matches the rectangle the bitmap is later drawn into.
      bitBack = Pic(r, R.drawable.bg, 480, 320);
      bitHelp = Pic(r, R.drawable.help, 480, 320);
      bitHouse = Pic(r, R.drawable.house, 100, 140);
      bitHouse2 = Pic(r, R.drawable.house2, 100, 140);
      bitHp = Pic(r, R.drawable.hp1, 100, 8);
      bitBox = Pic(r, R.drawable.kuang, 56, 60);
      bitLock = Pic(r, R.drawable.lock, 24, 24);
      bitUnlock = Pic(r, R.drawable.unlock, 24, 24);
      bitSel = Pic(r, R.drawable.dingsel, 300, 200);
      bitShot = Pic(r, R.drawable.zd0, 12, 12);
      bitWin = Pic(r, R.drawable.vi, 200, 100);
      bitLose = Pic(r, R.drawable.go, 200, 100);
      for (int i=0; i<6; i++)
         bitMember[i] = Pic(r, nPicId[i], 45, 45);
      for (int i=0; i<5; i++)
         bitDr[i] = Pic(r, nDrId[i], 30, 40);
   }

   private void Draw(Canvas canvas, Bitmap bit, Rect rst)
   {
      // A null source rectangle stretches the whole bitmap over rst.
      canvas.drawBitmap(bit, null, rst, null);
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.save();
      // From here on, all drawing uses 480x320 design coordinates.
      canvas.scale(m_nScreenWidth / 480f, m_nScreenHeight / 320f);
      Draw(canvas, bitBack, new Rect(0, 0, 480, 320));
      myPaint.setTextSize(16);
      // Black is set again each frame because the pause overlay turns the paint white.
      myPaint.setARGB(255, 0, 0, 0);
      if (nState == 0)
      {
         canvas.drawText("选择关卡", 208, 90, myPaint);
         for (int i=0; i<7; i++)
         {
            Rect rst = StageRect(i);
            Draw(canvas, bitBox, rst);
            Draw(canvas, mySelEn[i] ? bitUnlock : bitLock, new Rect(rst.left + 16, rst.top + 4, rst.left + 40, rst.top + 28));
            canvas.drawText(String.valueOf(i+1), rst.left + 24, rst.bottom - 8, myPaint);
         }
         Draw(canvas, bitBox, rstHelpBtn);
         canvas.drawText("帮助", rstHelpBtn.left + 24, rstHelpBtn.top + 32, myPaint);
      }
      else
      {
         // The damaged house shows below 50 HP.
         Draw(canvas, nHouseHp < HOUSE_HP/2 ? bitHouse2 : bitHouse, rstHouse);
         // The bar is cropped to the house's HP, as the menu crops its volume bar.
         Rect rstSrc = new Rect(0, 0, bitHp.getWidth() * nHouseHp / HOUSE_HP, bitHp.getHeight());
         // The source keeps the same fraction of the bitmap as the HP: at 40 HP, the left 40%
         // fills a 40-pixel bar.
         canvas.drawBitmap(bitHp, rstSrc, new Rect(10, 95, 10 + nHouseHp, 103), null);
         for (int i=0; i<6; i++)
            Draw(canvas, nSpot[i] < 0 ? bitBox : bitMember[nSpot[i]], SpotRect(i));
         for (int j=0; j<nSpawned; j++)
            if (nWhp[j] > 0)
            {
               // Workers are spread over three lanes by index for display only; targeting and Hit
               // use x alone.
               int y = 150 + (j%3)*30;
               Draw(canvas, bitDr[nWkind[j]], new Rect(nWx[j], y, nWx[j] + 30, y + 40));
            }
         for (int i=0; i<6; i++)
            if (nShot[i] > 0)
               Draw(canvas, bitShot, new Rect(nShotX[i], 160, nShotX[i] + 12, 172));
         canvas.drawText("第" + (nStage+1) + "关", 10, 20, myPaint);
         if (nState > 1)
            Draw(canvas, nState == 2 ? bitWin : bitLose, rstBanner);
      }
      // Draws the picker after the field so that it dims it, showing only unplaced members in the
      // same cells that onTouchEvent tests.
      if (bSel2)
      {
         canvas.drawARGB(192, 0, 0, 0);
         Draw(canvas, bitSel, rstPanel);
         for (int m=0; m<6; m++)
            if (!Placed(m))
            {
               Rect rst = PickRect(m);
               // A 45x45 icon centred in the 70-pixel cell: 12 + 45 + 13 = 70.
               Draw(canvas, bitMember[m], new Rect(rst.left + 12, rst.top, rst.right - 13, rst.top + 45));
               canvas.drawText(strName[m], rst.left, rst.bottom - 4, myPaint);
            }
      }
      // Help covers the picker; only the pause overlay is drawn above it.
      if (bHelp)
      {
         Draw(canvas, bitHelp, new Rect(0, 0, 480, 320));
         canvas.drawText("点空位放家人, 挡住拆迁队", 20, 30, myPaint);
      }
      if (bPause)
      {
         canvas.drawARGB(192, 0, 0, 0);
         myPaint.setARGB(255, 255, 255, 255);
         canvas.drawText("暂停, 点击继续", 184, 160, myPaint);
      }
      canvas.restore();
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      // Later size changes keep the first dimensions and bitmaps.
      if (bLoad)
      {
         m_nScreenWidth = w;
         m_nScreenHeight = h;
         LoadPic();
         bLoad = false;
      }
   }
}
