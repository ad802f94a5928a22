/*
 * Launches DingGame under Robolectric on a 480x320 dp screen and drives GameView with taps in
 * design coordinates, advancing the main looper so that the 50 ms frame handler runs. Persistence
 * is checked by relaunching the activity and reading the flags and volume again. Some tests set
 * package-private fields or call Hit directly to check the combat arithmetic without a running
 * stage.
 */
package com.raltanix.chaiqian;

import static com.raltanix.chaiqian.DingTest.back;
import static com.raltanix.chaiqian.DingTest.idle;
import static com.raltanix.chaiqian.DingTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

/** The game screen's jobs, driven through DingGame and GameView as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp")
public class DingGameTest {
   private ActivityController<DingGame> ctl;
   private DingGame act;
   private GameView view;

   @Before
   public void setUp() {
      // The shadow player needs media info for a data source; this gives every source a 1000 ms
      // length and no preparation delay.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      launch();
   }

   private void launch() {
      // Each launch builds a new activity, which reloads its settings from shared preferences.
      ctl = Robolectric.buildActivity(DingGame.class).setup();
      act = ctl.get();
      view = act.findViewById(R.id.myGame);
   }

   /** Taps stage i's box on the stage select screen. */
   private void stage(int i) {
      // The centre of StageRect(i): 30 + 28 = 58 plus 62 per stage, and y 150 between 120 and 180.
      tap(view, 58 + i * 62, 150);
   }

   /** Opens the picker on spot i and picks member m. */
   private void place(int i, int m) {
      // Centre of SpotRect(i), 142 and 137 for spot 0; the next tap hits the centre of
      // PickRect(m), so m must not be placed yet.
      tap(view, 142 + (i % 2) * 50, 137 + (i / 2) * 50);
      assertTrue(view.bSel2);
      tap(view, 145 + (m % 3) * 90, 115 + (m / 3) * 90);
      assertFalse(view.bSel2);
      assertEquals(m, view.nSpot[i]);
   }

   @Test
   public void loadsTheSavedVolumeAndFlags() {
      assertEquals(0.3f, view.fVol, 1e-6); // nothing saved: the volume that the menu shows
      act.getSharedPreferences("com.raltanix.chaiqian", Context.MODE_PRIVATE).edit()
            .putInt("g_nVol", 7).putBoolean("mySelEn0", false).putBoolean("mySelEn3", true).commit();
      launch();
      assertEquals(0.7f, view.fVol, 1e-6);
      // The hit volume comes out as a quarter of the music volume: 0.7 gives 0.175.
      assertEquals(0.175f, view.fVol2, 1e-6);
      // Saved flags override the defaults, so a saved false locks stage 0.
      assertArrayEquals(new boolean[] {true, false, false, true, false, false, false}, view.mySelEn);
   }

   @Test
   public void allSixPlacedWinTheFirstStageAndOpenTheSecondForGood() {
      stage(0);
      assertEquals(1, view.nState);
      for (int i = 0; i < 6; i++) place(i, 5 - i);
      // 400 frames; stage 0's six workers spawn by tick 201.
      idle(20000);
      assertEquals(2, view.nState);
      assertTrue(view.mySelEn[1]);
      // Any tap on the banner returns to stage select.
      tap(view, 240, 160);
      assertEquals(0, view.nState);
      launch();
      assertTrue(view.mySelEn[1]);
      stage(1);
      assertEquals(1, view.nState);
      assertEquals(1, view.nStage);
   }

   @Test
   public void withNoMemberTheWorkersWreckTheHouse() {
      stage(0);
      // After 100 frames the first worker is still walking (it needs 185 frames), so the house is
      // untouched.
      idle(5000);
      assertEquals(GameView.HOUSE_HP, view.nHouseHp);
      idle(15000);
      assertEquals(3, view.nState);
      assertEquals(0, view.nHouseHp);
      // EndStage paused the music.
      assertFalse(view.myMusic.isPlaying());
      assertFalse(view.mySelEn[1]);
      tap(view, 240, 160);
      assertEquals(0, view.nState);
   }

   @Test
   public void aLockedStageDoesNotStart() {
      stage(1);
      assertEquals(0, view.nState);
   }

   @Test
   public void musicAndHitsPlayAtTheirVolumes() {
      // Set before the stage starts, since StartStage applies fVol.
      view.fVol = 0.8f;
      view.fVol2 = 0.2f;
      stage(0);
      // Member 4 reloads fastest, and its sample comes from R.raw.hit3.
      place(0, 4);
      idle(10000);
      assertTrue(view.myMusic.isPlaying());
      assertEquals(0.8f, shadowOf(view.myMusic).getLeftVolume(), 1e-6);
      ShadowSoundPool pool = shadowOf(view.mySound);
      assertFalse(pool.getResourcePlaybacks(R.raw.hit3).isEmpty());
      for (Playback p : pool.getResourcePlaybacks(R.raw.hit3)) assertEquals(0.2f, p.leftVolume, 1e-6);
   }

   @Test
   public void areaMembersHitTheirTargetsNeighboursAndOthersOnlyTheTarget() {
      view.nSpawned = 3;
      view.nWx = new int[] {300, 330, 400};
      view.nWhp = new int[] {20, 20, 20};
      // Member 1 splashes 4 damage: the worker at 330 is within 40 of 300 and is hit, while the
      // one at 400 is not.
      view.Hit(1, 0);
      assertArrayEquals(new int[] {16, 16, 20}, view.nWhp);
      // Member 0 does 10 damage to its target alone: 16 - 10 = 6.
      view.Hit(0, 1);
      assertArrayEquals(new int[] {16, 6, 20}, view.nWhp);
   }

   @Test
   public void backClosesThePickerThenTheHelpThenAsksToExit() {
      // Inside the help box (200..280, 250..300).
      tap(view, 240, 275);
      assertTrue(view.bHelp);
      back(act);
      assertFalse(view.bHelp);
      stage(0);
      tap(view, 142, 137);
      assertTrue(view.bSel2);
      back(act);
      assertFalse(view.bSel2);
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
      back(act);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(dialog.isShowing());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Lets the queued finish run.
      idle(0);
      assertTrue(act.isFinishing());
   }

   @Test
   public void pauseStopsTheGameUntilATapAndDestroyFreesIt() {
      stage(0);
      idle(1000);
      // After an activity pause, resuming the activity alone does not resume the game.
      ctl.pause().resume();
      int tick = view.nTick;
      idle(2000);
      assertEquals(tick, view.nTick);
      assertFalse(view.myMusic.isPlaying());
      tap(view, 240, 160);
      idle(1000);
      assertTrue(view.nTick > tick);
      assertTrue(view.myMusic.isPlaying());
      ctl.pause().stop().destroy();
      // Destroying the activity released the music player.
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(view.myMusic).getState());
   }
}
