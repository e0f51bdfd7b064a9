/*
 * Holds a player's number label and display colour, both fixed at construction.
 */
package com.belrilin.lineslash;

public class Player {
	
	private String playerNumber;
	private int playerColor;
	
	Player(String number, int color){
		playerNumber = number; 
		playerColor = color;
	}
	
	public String getPlayerNumber(){
		return playerNumber;
	}
	public int getPlayerColor(){
		return playerColor;
	}
	
	

}
