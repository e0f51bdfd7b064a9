package com.belrilin.lineslash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A grid of TextView cells tagged by row character plus column digit. Swipes draw paths over the
 * cells and mark the cells they cross as pending.
 */
public class WriteOnGridLayout extends GridLayout{
	private Paint paint;
	private ArrayList<Path> paths = new ArrayList<Path>();
	/**
	 * The last touch point, which starts the next segment passed to handleMove.
	 */
	float historicalX = 0;
	float historicalY = 0;

	//"played" is the map of all cells that have been confirmed on the grid
	Map<String, Integer> played; 
	//"current" is the map of cells pending a "confirm" click
	Map<String, Integer> current;
	//Hold information for active players
	private Player player1 = new Player("1", Color.CYAN);
	private Player player2 = new Player("2", Color.MAGENTA);
	
	/**
	 * Always equals paths.size(); the newest path is at numLines-1.
	 */
	private int numLines;
	private Player currentPlayer;
	public boolean sameRow;
	private String firstSelection;
	
	public WriteOnGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentPlayer = player1;
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5f);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		numLines = 0;
		sameRow  = true;
		firstSelection = "";
		played = new HashMap<String, Integer>();
		current = new HashMap<String, Integer>();
	}
	public int getNumberOfLines(){
		return numLines;
	}
	
	public Player getCurrentPlayer(){
		return currentPlayer;
	}
	
	@Override
	protected void dispatchDraw (Canvas canvas){
		// Paths are drawn after the children, so the lines appear on top of the cells.
		super.dispatchDraw(canvas);
		
		int numPaths = paths.size();
		for(int i=0; i<numPaths; i++){
			canvas.drawPath(paths.get(i), paint);
		}
		
	}
	
	public void markTextView(View v){
		//Toggle a textview box to marked state
		TextView currentTextView = (TextView) v;
		// The text colour is the only marker, so a cell coloured by either player is skipped.
		if(currentTextView.getCurrentTextColor() != Color.CYAN && currentTextView.getCurrentTextColor() != Color.MAGENTA){
			//Play the click sound
			currentTextView.playSoundEffect(SoundEffectConstants.CLICK);
			currentTextView.setTextColor(currentPlayer.getPlayerColor());
			String textTag = (String) currentTextView.getTag();
			if(!played.containsKey(textTag)){
			// The first pending cell fixes the row that later cells must share.
			if(current.isEmpty()){
				firstSelection = textTag;
			}
				
			//Check for any selection after the first that is not in the same row
			if(!current.isEmpty() && sameRow && firstSelection.charAt(0) != textTag.charAt(0)){
				sameRow = false;
			}
			
			current.put(textTag, currentTextView.getId());
			}
		}
	}
	
	public void togglePlayer(){
		//Change the current player after a valid selection.
		if(currentPlayer.getPlayerNumber() == "1"){
			currentPlayer = player2;
		}
		else if(currentPlayer.getPlayerNumber() == "2"){
			currentPlayer = player1;
		}
	}
	
	public void handleMove(float startx, float starty, float endx, float endy, GridLayout g){
		
		TextView t;
		float currx, curry, lastx;
		
		// Only x is clamped; a negative y simply lies outside every cell.
		if(startx<0){
			startx = 0;
		}
		
		if(endx<0){
			endx = 0;
		}
		
		float slope;
		// When startx equals endx the slope is infinite or NaN. The loop then runs for a single x,
		// so only the start point can mark a cell.
		slope = ((starty-endy)/(startx-endx));
		
		//Need to know how many children are in our GridLayout
		int numChildren = g.getChildCount();
		
		//Walk the segment from its leftmost point to its rightmost point
		if(startx < endx){
			currx = startx;
			curry = starty;
			lastx = endx;
		}
		else{
			currx = endx;
			curry = endy;
			lastx = startx;
		}
		// Steps one pixel in x at a time. For example, with 100 px cells and slope 0.5, a hit at
		// x=10 jumps to x=110 and adds 50 to y.
		for(; currx<=lastx; currx+=1){
			for(int iChild=0; iChild < numChildren; iChild++){
				t = (TextView) g.getChildAt(iChild);
				Rect outRect = new Rect(t.getLeft(), t.getTop(), t.getRight(), t.getBottom());
				if(outRect.contains((int) currx, (int) curry)){
					markTextView(t);
					//Jump past this cell, moving along the slope
					curry = curry + ((currx + t.getWidth()) - currx) * slope;
					currx = currx + t.getWidth();
					break;
				}
			}
			//Advance one pixel along the slope
			curry = curry + ((currx + 1) - currx) * slope;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		float xPos = event.getX();
		float yPos = event.getY();
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			//Start a new line at the touch point
			historicalX = xPos;
			historicalY = yPos;
			paths.add(new Path());
			numLines++;
			paths.get(numLines-1).moveTo(xPos, yPos);
			result = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// This relies on ACTION_DOWN having added a path first; with numLines at 0, get(-1)
			// throws.
			paths.get(numLines-1).lineTo(xPos, yPos);
			//Mark the cells crossed since the last event
			handleMove(historicalX, historicalY, xPos, yPos, this);
			historicalX = xPos;
			historicalY = yPos;
			//Falls through to redraw
		case MotionEvent.ACTION_UP:
			invalidate();
			result = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			result = true;
			break;
		default:
			result = true;
			break;
		}

		return(result);
		
	}
	
	/**
	 * Resets every pending cell to black and empties current. It removes the newest
	 * numLinesOnGrid2Remove paths only if that many exist; otherwise, or for a negative count, no
	 * path is removed. For example, 7 lines and a count of 2 leave 5.
	 */
	public void undo(final int numLinesOnGrid2Remove){
		
		Collection<Integer> currentValues = current.values();
		Iterator<Integer> entries = currentValues.iterator();
		while (entries.hasNext()) {
			
			//Undo this cell
			int thisEntry = entries.next();
			
			// The values in current are view ids, looked up among this grid's cells.
			TextView anElement = (TextView) findViewById(thisEntry);
			//Make the text Black
			anElement.setPaintFlags(0);
			anElement.setTextColor(Color.BLACK);
			//Allow updates
			
			anElement.setEnabled(true);
		}
		
		firstSelection = "";
		sameRow = true;
		//Clear out Iterable current
		current.clear();
		if(numLines >= numLinesOnGrid2Remove){
			for(int i=0; i < numLinesOnGrid2Remove; i++){
		paths.remove(numLines-1);
		numLines--;
			}
		}
		invalidate();
	}
	
	/**
	 * Paths and played cells are kept; only the pending selection is reset.
	 */
	public void confirm(){
		//remove the notation of the first selection if there is one remaining
		current.clear();
		firstSelection = "";
		sameRow = true;
	}
	

}
