/*
 * Runs a two-player grid game screen. It loads a banner ad, wires the Undo and Confirm buttons to
 * the grid view, and on first launch shows rules and licence dialogs whose acceptance is stored in
 * shared preferences. Strokes drawn on the grid mark crossed cells as pending. Confirm checks that
 * the pending cells form one consecutive run in a row, moves them into the grid's played set and
 * passes the turn, while Undo discards strokes and pending cells since the last confirm. When
 * every cell is played, the game ends and the player who did not make the last move is announced
 * as winner.
 */
package com.belrilin.lineslash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends Activity {

	/**
	 * Private bundle that pause and stop save into and resume restores from; it is created in
	 * onCreate, separate from the system-supplied state.
	 */
	private Bundle outState;
	private WriteOnGridLayout myGrid;
	/**
	 * Used here only to pick and show the winner; the grid keeps its own pair of players for turn
	 * tracking.
	 */
	private Player player1 = new Player("1", Color.CYAN);
	private Player player2 = new Player("2", Color.MAGENTA);
	private int numLinesPlayed = 0; //Number of cells confirmed so far
	private int numLinesOnGrid = 0; //Number of drawn lines already confirmed
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView headerAd;
	/**
	 * Cached so RulesPopup builds and shows this dialog at most once per activity instance.
	 */
	AlertDialog alertDialog = null;
	/**
	 * Cached like the rules dialog, so the agreement is shown at most once per activity instance.
	 */
	AlertDialog EULA = null;

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			//Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main_activity_actions, menu);
			return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			boolean result;
		// Handle item selection
			switch (item.getItemId()) {
			case R.id.action_new_game:
				// Restarting the activity rebuilds the grid and resets every counter, which is how
				// a new game starts.
				recreate();
				result = true;
				break;
			
			// Unlike RulesPopup, this dialog is rebuilt on each selection, can be cancelled, and
			// records nothing in preferences.
			case R.id.action_help:
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();

				
				alertDialog.setTitle("Game Rules");
				alertDialog.setMessage(getResources().getString(R.string.Rules));
				Button close = new Button(this);
				DialogInterface.OnClickListener rulesListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface i, int arg1) {
				    	i.dismiss();
				    }
				    };
				// A new Button has no id, so getId gives View.NO_ID (-1), the same value as
				// DialogInterface.BUTTON_POSITIVE; the listener therefore sits on the positive
				// button.
				alertDialog.setButton(close.getId(), "Return To Game", rulesListener);
				alertDialog.show();
			result = true;
			break;
			
			default:
			result = super.onOptionsItemSelected(item);
			break;
			}
			return result;
			}
	
	public void EULAPopup(){
		
		if(EULA == null){
		EULA = new AlertDialog.Builder(this).create();
		EULA.setTitle("End-User License Agreement");
		EULA.setMessage(getResources().getString(R.string.EULA));
		Button close = new Button(this);
		DialogInterface.OnClickListener EULAlistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface i, int arg1) {
		     	// Mode 0 is MODE_PRIVATE; the stored flag keeps onStart from showing the agreement
		     	// on later launches.
		     	SharedPreferences settings = getSharedPreferences("line_slash", 0);
		    	SharedPreferences.Editor editor = settings.edit();
		    	
		    	editor.putBoolean("EULAAccepted", true);

		    	// Commit the edits!
		    	editor.commit();
		    	 i.dismiss();
		    	 }
		    	};
		    	// With cancelling blocked, the dialog is dismissed only through Agree, which
		    	// writes the flag first.
		    	EULA.setCanceledOnTouchOutside(false);
		    	EULA.setCancelable(false);
		    	EULA.setButton(close.getId(), "Agree", EULAlistener);
		    	// The message view exists only after show(), so the smaller text style is applied
		    	// right after this call.
		    	EULA.show();
		    	((TextView)EULA.findViewById(android.R.id.message)).setTextAppearance(this, android.R.style.TextAppearance_Small);
		    				    	
		}
		}
	
	public void RulesPopup(){
		
		if(alertDialog == null){
		Button close = new Button(this);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Game Rules");
		alertDialog.setMessage(getResources().getString(R.string.Rules));
		DialogInterface.OnClickListener rulesListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface i, int arg1) {
		     	SharedPreferences settings = getSharedPreferences("line_slash", 0);
		    	SharedPreferences.Editor editor = settings.edit();
		    	
		    	// Same preference file as the agreement flag; onStart reads both keys.
		    	editor.putBoolean("RulesRead", true);

		    	// Commit the edits!
		    	editor.commit();
		    	 i.dismiss();
		    	 }
		    	};
		    	alertDialog.setCanceledOnTouchOutside(false);
		    	alertDialog.setCancelable(false);
		    	alertDialog.setButton(close.getId(), "Return To Game", rulesListener);
		    	alertDialog.show();
		    	((TextView)alertDialog.findViewById(android.R.id.message)).setTextAppearance(this, android.R.style.TextAppearance_Small);
		    	
}
}

	@Override
	public void onStart() {
		super.onStart();

			SharedPreferences settings = getSharedPreferences("line_slash", 0);
			Boolean RulesRead = settings.getBoolean("RulesRead", false);
			Boolean EULAAccepted = settings.getBoolean("EULAAccepted", false);
		// Rules are shown before the agreement, so the agreement dialog opens on top when both are
		// needed.
		if(!RulesRead){
			RulesPopup();
		}
		if(!EULAAccepted){
			EULAPopup();
		}
		    
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 outState = new Bundle();
		setContentView(R.layout.fragment_main);

		// The banner is built in code, placed in the layout's ad container, and paused, resumed
		// and destroyed with the activity.
		headerAd = new AdView(this);
		headerAd.setAdSize(AdSize.SMART_BANNER);
		headerAd.setAdUnitId(AD_UNIT_ID);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.ad);
		rl.addView(headerAd);


		AdRequest adRequest = new AdRequest.Builder().build();
		headerAd.loadAd(adRequest);

		myGrid = (WriteOnGridLayout) findViewById(R.id.myGrid);
		int numLines = myGrid.getChildCount();
		//Attach a touch listener to each cell that leaves the event unconsumed
		for(int i=0; i<numLines; i++){
			TextView anElement = (TextView) myGrid.getChildAt(i);
			// Returning false leaves the touch unconsumed, so it reaches the grid's own
			// onTouchEvent, which draws strokes and marks cells.
			anElement.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent e) {
						return false;
				}
			});
		}
		
		
		
		
		//Hook up the Undo Button
		final Button undo = (Button) findViewById(R.id.undo);
		// Only strokes drawn after the last confirm are removed: 7 lines on the grid with 4
		// confirmed removes 3; the grid also clears its pending cells.
		undo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					//Remove the lines drawn since the last confirm
					myGrid.undo(myGrid.getNumberOfLines()-numLinesOnGrid);
				}
		});
		
		//Hook up the Confirm Button
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean gameOver = false;
				Player winner;
				TextView turn = (TextView) findViewById(R.id.turn);
					//Total number of cells on the grid, used to detect the end of the game
					int numLines = myGrid.getChildCount();
				
					
					// Pending cells that span more than one row make validPlay return false, and
					// the else branch warns and undoes them.
					if(validPlay()){
						// Records the stroke count so later Undo clicks never remove strokes
						// confirmed before this point.
						numLinesOnGrid = myGrid.getNumberOfLines();
						
						//Move the pending cells in hashmap "current" to hashmap "played"
						for (Map.Entry<String, Integer> entry : myGrid.current.entrySet()){
							// Keys already played are skipped, so a cell keeps the view id it was
							// first confirmed with.
							if(!myGrid.played.containsKey(entry.getKey())){
								myGrid.played.put(entry.getKey(), entry.getValue());
							}
						}
						
						//Keep track of Player turns
						int numNewLinesPlayed = myGrid.played.size()-numLinesPlayed;
						// Cells newly confirmed by this click. For example, if played grows from 5 to 8, this
						// is 3; at 0 the turn does not pass.
						numLinesPlayed = myGrid.played.size();
						
						// The game ends once every child of the grid has been confirmed.
						if(numLinesPlayed == numLines){
							gameOver = true;
						}
						
						
						if(gameOver){
							((Button) v).setClickable(false);
							undo.setClickable(false);
							//Set the turn textview
							if(myGrid.getCurrentPlayer().getPlayerNumber()=="1"){
								winner = player2;
							}
							else{
								winner = player1;
							}
							turn.setText("Player "+winner.getPlayerNumber()+" Wins!");
							turn.setTextColor(winner.getPlayerColor());
						}
						
						
						else if(numNewLinesPlayed > 0){
						
							// Only a confirm that adds new cells passes the turn.
							myGrid.togglePlayer();
							turn.setText("Player "+myGrid.getCurrentPlayer().getPlayerNumber()+"'s Turn");
							turn.setTextColor(myGrid.getCurrentPlayer().getPlayerColor());
						}
					}
					else{
						Toast.makeText(myGrid.getContext(), "Invalid Entry", Toast.LENGTH_SHORT).show();
						undo.performClick(); //Undo last entry
					}
					
					// Runs after both branches, so every Confirm click leaves no pending cells and
					// resets the row check.
					myGrid.confirm(); //Clears contents of current hashmap and sets the sameRow variable back to true

			}
		});
		
	}
	
/**
 * Works on the grid's pending cells and relies on markTextView having cleared sameRow when a cell
 * outside the first cell's row was added.
 */
public boolean validPlay(){
	int[] columnNumbers;
	int i=0;
	
	//Determine if the lines entered by user are in the same row
		if(myGrid.sameRow){
		
			columnNumbers = new int[myGrid.current.size()];
			Collection<String> currentKeys = myGrid.current.keySet();
			Iterator<String> entries = currentKeys.iterator();
			final Button undo = (Button) findViewById(R.id.undo);
			
			// Each tag's second character is read as a single-digit column, so parseInt throws if
			// that character is not a digit.
			while (entries.hasNext()) {
				
				//Convert the second character to an integer
				columnNumbers[i] = Integer.parseInt(String.valueOf(entries.next().charAt(1)));
				i++;
			}

			//Sort the array of consecutive column numbers
			Arrays.sort(columnNumbers);
			
			
			//Iterate over the list and make sure they are consecutive
			for(int j = 0; j < columnNumbers.length - 1; j++){
				// Sorted columns must step by one: 1,2,3 passes, while 1,3 triggers Undo and an
				// Out Of Order message.
				if(columnNumbers[j]+1 != columnNumbers[j + 1]){
					undo.performClick();
					Toast.makeText(myGrid.getContext(), "Out Of Order", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else{
			return false;
		}
		return true;
	}

	@Override
	public void onStop(){
		super.onStop();
		
	       // Saves into the private bundle that onResume restores from.
	       onSaveInstanceState(outState); 
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (headerAd != null) {
			headerAd.resume();
		}
	       onRestoreInstanceState(outState); 
	}
	
	@Override
	public void onPause(){
		// The ad is paused before the superclass call, as it is destroyed before it in onDestroy.
		if (headerAd != null) {
			headerAd.pause();
	}
		super.onPause();
		
	       onSaveInstanceState(outState); 
	}
	
	@Override
	public void onDestroy(){
		if (headerAd != null) {
			headerAd.destroy();
	}
		super.onDestroy();
		
	}
	
	
}
