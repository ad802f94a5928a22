/*
 * Launches the Ding menu activity under Robolectric and drives its MainView through design-space
 * taps, timed delays and back presses. The static helpers tap, idle and back are also used by
 * DingGameTest. drawnText renders the view into an offscreen canvas and collects the text that
 * ShadowCanvas recorded, so the tests can check what a screen shows.
 */
package com.raltanix.chaiqian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu screen's jobs, driven through Ding as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp")
public class DingTest {
   private Ding act;
   private MainView view;

   @Before
   public void launch() {
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      act = Robolectric.buildActivity(Ding.class).setup().get();
      view = act.findViewById(R.id.myMain);
   }

   /** A tap at a point of the 480x320 design. */
   static void tap(View v, int x, int y) {
      // Scales a design point by the view's size, so the view must already be laid out; only a
      // press is sent.
      v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
            x * v.getWidth() / 480f, y * v.getHeight() / 320f, 0));
   }

   static void idle(int ms) {
      // Advances the paused main looper's clock, running delayed messages such as the frame timer
      // and the menu's delayed actions.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
   }

   private List<String> drawnText() {
      // The canvas matches the view's laid-out size.
      Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
      view.draw(canvas);
      ShadowCanvas shadow = Shadow.extract(canvas);
      List<String> text = new ArrayList<>();
      for (int i = 0; i < shadow.getTextHistoryCount(); i++)
         text.add(shadow.getDrawnTextEvent(i).text);
      return text;
   }

   /** Back pressed and released, as the window hands it to the activity. */
   static void back(Activity a) {
      // Both halves are sent because the handler may act on either one.
      a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
   }

   private int savedVolume() {
      // -1 means no volume was ever saved.
      return act.getSharedPreferences("com.raltanix.chaiqian", Context.MODE_PRIVATE).getInt("g_nVol", -1);
   }

   @Test
   public void launchOpensTheFullScreenMenuWithTheDefaultVolume() {
      // The 480x320 dp qualifier gives a 480x320 pixel view, so design points and pixels coincide.
      assertEquals(480, view.getWidth());
      assertEquals(320, view.getHeight());
      assertSame(act, view.myAct);
      assertEquals(3, view.g_nVol);
   }

   @Test
   public void settingsClampTheVolumeAndOkSavesIt() {
      tap(view, 90, 280);
      assertFalse(view.bSet);
      // Settings open only after a delay, not on the tap itself.
      idle(300);
      assertTrue(view.bSet);
      // Four decrements from 3 stop at 0, and 11 increments stop at 10.
      for (int i = 0; i < 4; i++) tap(view, 160, 160);
      assertEquals(0, view.g_nVol);
      for (int i = 0; i < 11; i++) tap(view, 320, 160);
      assertEquals(10, view.g_nVol);
      // OK closes the settings and saves; the relaunch then shows that the value persists.
      tap(view, 240, 210);
      assertFalse(view.bSet);
      assertEquals(10, savedVolume());
      launch();
      assertEquals(10, view.g_nVol);
   }

   @Test
   public void backClosesTheSettingsWithoutSaving() {
      tap(view, 90, 280);
      idle(300);
      tap(view, 160, 160);
      back(act);
      assertFalse(view.bSet);
      assertFalse(act.isFinishing());
      // Nothing was saved, so the stored value is still absent.
      assertEquals(-1, savedVolume());
   }

   @Test
   public void helpShowsTheChosenMemberAndBackClosesHelpBeforeTheMenu() {
      tap(view, 390, 280);
      idle(300);
      assertTrue(view.bHelp);
      // Selects the member whose name and traits the drawn text must then contain.
      tap(view, 220, 200);
      List<String> text = drawnText();
      assertTrue(text.toString(), text.containsAll(List.of("<丁自酷>", "一小片", "高伤害", "速度慢")));
      tap(view, 220, 280);
      assertFalse(view.bHelp);
      tap(view, 390, 280);
      idle(300);
      // The first back closes help and the second finishes the activity.
      back(act);
      assertFalse(view.bHelp);
      assertFalse(act.isFinishing());
      back(act);
      assertTrue(act.isFinishing());
   }

   @Test
   public void startShowsLoadingThenStartsTheGame() {
      tap(view, 240, 280);
      // The loading text shows at once, while the game starts only after the delay.
      assertTrue(drawnText().contains("正在装入,请稍候..."));
      assertNull(shadowOf(act).peekNextStartedActivity());
      idle(300);
      Intent intent = shadowOf(act).getNextStartedActivity();
      // The started intent builds DingGame, and its view must be wired to that activity.
      DingGame game = Robolectric.buildActivity(DingGame.class, intent).setup().get();
      GameView gameView = game.findViewById(R.id.myGame);
      assertSame(game, gameView.myAct);
   }
}
