/*
 * Keeps a name, a state and a level; state can be replaced through setState, while name and level
 * stay fixed.
 */
package com.obnerio.autostamperfull.model;

public class ItemState {
	
	
	
	String name;
	int state;
	int level;
	public ItemState(String name, int state, int level ) {
		super();
		this.name = name;
		this.state = state;
		this.level = level;
	}

	

	public int getLevel() {
		return level;
	}



	public void setState(int state) {
		this.state = state;
	}



	public String getName() {
		return name;
	}
	
}
