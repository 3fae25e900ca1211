/*
 * Pairs a name with an int value; only the name has a getter.
 */
package com.obnerio.autostamperfull.model;

public class LabeledValue{
	String name;
	int value;

	public LabeledValue(String name, int value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	
}
