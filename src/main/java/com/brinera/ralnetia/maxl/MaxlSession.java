package com.brinera.ralnetia.maxl;

/** A MaxL session; its fields are written by the native library **/
public class MaxlSession {
	private int apiCtx, apiInst, status, rows, cols;
	private String[] columnNames, columnTypes;

	public int getAPICtx() { return apiCtx; }
	public int getAPIInst() { return apiInst; }
	public int getStatus() { return status; }
	public int getRows() { return rows; }
	public int getCols() { return cols; }
	public String getColumnNameAt(int i) { return columnNames[i]; }
	public String getColumnTypeAt(int i) { return columnTypes[i]; }
}
