/*
 * Holds a path, a label, a size and a count; only the count can be changed after construction,
 * through setCount.
 */
package com.obnerio.autostamperfull.model;

public class FileEntry{
	String path;
	String label;
    int size;
	int count;
	public FileEntry( String path, String label ,int size,int count) {
		super();
		this.path = path;
		this.label = label;
		this.size = size;
		this.count = count;
	}
	public String getPath() {
		return path;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	public String getLabel() {
		return label;
	}
	public int getCount() {
		return count;
	}
}
