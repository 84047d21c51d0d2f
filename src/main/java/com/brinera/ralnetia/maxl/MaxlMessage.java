package com.brinera.ralnetia.maxl;

/** A message of the server, made by the native library **/
public class MaxlMessage {
	private int level, number;
	private String text;

	public MaxlMessage(int level, int number, String text) {
		this.level = level;
		this.number = number;
		this.text = text;
	}

	public int getLevel() { return level; }
	public int getNumber() { return number; }
	public String getText() { return text; }
}
