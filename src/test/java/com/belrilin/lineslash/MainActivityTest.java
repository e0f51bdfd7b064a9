/*
 * Robolectric tests that play MainActivity the way a player would and check the results: they
 * answer its start dialogs, swipe across grid cells, press confirm and undo, and pick menu items.
 * Afterwards they check cell text colours, the grid's current and played maps, the line count and
 * the turn label. start() fills the controller, activity and grid fields, which the helpers below
 * then use. Each click helper idles the main looper so that work posted by the click has run
 * before any assertion reads the screen.
 */
package com.belrilin.lineslash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Filled by start() and refilled after a new game, because the new game replaces the activity
	 * instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WriteOnGridLayout grid;

	@Test
	public void startShowsRulesThenLicenceAndRemembersBothAnswers() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The dialogs appear in the order rules, then licence, so index 0 is the rules and index 1
		// is the licence.
		assertEquals(2, shown.size());
		AlertDialog rules = (AlertDialog) shown.get(0);
		AlertDialog eula = (AlertDialog) shown.get(1);
		assertEquals("Game Rules", shadowOf(rules).getTitle().toString());
		assertEquals("End-User License Agreement", shadowOf(eula).getTitle().toString());
		assertEquals("Agree", eula.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The licence is answered before the rules, the same order start() uses.
		press(eula);
		press(rules);
		SharedPreferences settings = controller.get().getSharedPreferences("line_slash", 0);
		assertTrue(settings.getBoolean("RulesRead", false));
		assertTrue(settings.getBoolean("EULAAccepted", false));

		// After a second launch that uses the same stored settings, the shown-dialog count must
		// still be two.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void swipeMarksTheCellsItCrossesAsOneLine() {
		start();
		// A swipe from d2 to d4 also crosses d3, so three cells become pending, but they count as
		// a single line.
		swipe("d2", "d4");
		assertEquals(new HashSet<>(Arrays.asList("d2", "d3", "d4")), grid.current.keySet());
		assertColor(Color.CYAN, "d2", "d3", "d4");
		assertColor(Color.BLACK, "d1", "d5");
		assertEquals(1, grid.getNumberOfLines());
	}

	@Test
	public void validConfirmPlaysTheCellsAndPassesTheTurnBothWays() {
		start();
		swipe("d1", "d3");
		click(R.id.confirm);
		assertEquals(new HashSet<>(Arrays.asList("d1", "d2", "d3")), grid.played.keySet());
		assertTurn("Player 2's Turn", Color.MAGENTA);

		// Starting and ending a swipe on the same cell selects just that one cell.
		swipe("c1", "c1");
		click(R.id.confirm);
		assertTurn("Player 1's Turn", Color.CYAN);
		assertColor(Color.MAGENTA, "c1");
	}

	@Test
	public void cellsInTwoRowsAreInvalidAndTakenBack() {
		start();
		// The second swipe, c1, lies in a different row from d1 and d2, so confirming must reject
		// all three cells and undo both lines.
		swipe("d1", "d2");
		swipe("c1", "c1");
		click(R.id.confirm);
		assertEquals("Invalid Entry", ShadowToast.getTextOfLatestToast());
		assertColor(Color.BLACK, "d1", "d2", "c1");
		assertEquals(0, grid.getNumberOfLines());
		assertTrue(grid.played.isEmpty());
		assertTurn("Player 1's Turn", Color.CYAN);
	}

	@Test
	public void aGapInTheRowIsOutOfOrder() {
		start();
		// d1 and d3 are in the same row, but d2 between them is left out, so the check for a gap
		// fails rather than the check for a row.
		swipe("d1", "d1");
		swipe("d3", "d3");
		click(R.id.confirm);
		assertEquals("Out Of Order", ShadowToast.getTextOfLatestToast());
		assertTrue(grid.played.isEmpty());
		assertColor(Color.BLACK, "d1", "d3");
		assertTurn("Player 1's Turn", Color.CYAN);
	}

	@Test
	public void takenCellsStayTakenAndConfirmingNothingKeepsTheTurn() {
		start();
		swipe("d1", "d2");
		click(R.id.confirm);
		// These cells are already played, so swiping them again adds nothing to the pending set
		// and leaves their colour as it is.
		swipe("d1", "d2");
		assertTrue(grid.current.isEmpty());
		assertColor(Color.CYAN, "d1", "d2");
		click(R.id.confirm);
		assertTurn("Player 2's Turn", Color.MAGENTA);
	}

	@Test
	public void undoTakesBackOnlyThePendingCellsAndLines() {
		start();
		swipe("d1", "d2");
		click(R.id.confirm);
		swipe("c1", "c2");
		// Undo clears only the pending c1 and c2; the line from the confirmed d1 to d2 still
		// counts, which leaves the count at one.
		click(R.id.undo);
		assertColor(Color.BLACK, "c1", "c2");
		assertColor(Color.CYAN, "d1", "d2");
		assertTrue(grid.current.isEmpty());
		assertEquals(1, grid.getNumberOfLines());
	}

	@Test
	public void whoTakesTheLastCellLosesAndTheButtonsStop() {
		start();
		// Rows d, c, b and a hold 7, 5, 3 and 1 cells, 16 in all. The players alternate, so Player
		// 2 takes the last cell, a1, and Player 1 wins.
		String[][] turns = {{"d1", "d7"}, {"c1", "c5"}, {"b1", "b3"}, {"a1", "a1"}};
		for (String[] turn : turns) {
			swipe(turn[0], turn[1]);
			click(R.id.confirm);
		}
		assertTurn("Player 1 Wins!", Color.CYAN);
		assertFalse(activity.findViewById(R.id.confirm).isClickable());
		assertFalse(activity.findViewById(R.id.undo).isClickable());
	}

	@Test
	public void newGameRebuildsAFreshBoard() {
		start();
		swipe("d1", "d3");
		click(R.id.confirm);
		activity.onOptionsItemSelected(menu().findItem(R.id.action_new_game));
		// Idling lets the restart run, after which controller.get() returns a new activity.
		shadowOf(getMainLooper()).idle();

		assertNotSame(activity, controller.get());
		// The helpers read these fields, so they must point at the new activity and grid.
		activity = controller.get();
		grid = activity.findViewById(R.id.myGrid);
		assertTrue(grid.played.isEmpty());
		assertEquals(0, grid.getNumberOfLines());
		assertColor(Color.BLACK, "d1", "d2", "d3");
		assertTurn("Player 1's Turn", Color.CYAN);
	}

	@Test
	public void helpShowsTheRulesUntilReturnToGame() {
		start();
		activity.onOptionsItemSelected(menu().findItem(R.id.action_help));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Game Rules", shadowOf(help).getTitle().toString());
		assertEquals(activity.getString(R.string.Rules), shadowOf(help).getMessage().toString());
		assertEquals("Return To Game", help.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(help);
		assertFalse(help.isShowing());
	}

	// Starts the game and answers its start dialogs as a player would.
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Answers the licence first (index 1), then the rules (index 0).
		press((AlertDialog) shown.get(1));
		press((AlertDialog) shown.get(0));
		activity = controller.get();
		grid = activity.findViewById(R.id.myGrid);
	}

	private Menu menu() {
		return shadowOf(activity).getOptionsMenu();
	}

	private void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	// Swipes from the centre of one cell to the centre of another, as a finger would.
	private void swipe(String fromTag, String toTag) {
		touch(MotionEvent.ACTION_DOWN, fromTag);
		touch(MotionEvent.ACTION_MOVE, toTag);
		touch(MotionEvent.ACTION_UP, toTag);
	}

	private void touch(int action, String tag) {
		View cell = grid.findViewWithTag(tag);
		// Both coordinates are the centre of the cell's layout bounds; for example, left 0 and
		// right 100 give x = 50. The times and meta state are zero.
		MotionEvent event = MotionEvent.obtain(0, 0, action, (cell.getLeft() + cell.getRight()) / 2f,
				(cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(event);
		// The event is returned to the pool once it has been dispatched, since nothing holds on to
		// it afterwards.
		event.recycle();
	}

	private void assertColor(int color, String... tags) {
		for (String tag : tags) {
			// The tag is passed as the message, so a failure names the cell that has the wrong
			// colour.
			assertEquals(tag, color, ((TextView) grid.findViewWithTag(tag)).getCurrentTextColor());
		}
	}

	private void assertTurn(String text, int color) {
		TextView turn = activity.findViewById(R.id.turn);
		assertEquals(text, turn.getText().toString());
		assertEquals(color, turn.getCurrentTextColor());
	}
}
