/*
 * Wraps a native library that runs MaxL statements over login sessions, then prints or collects
 * what each statement returns. Building the object loads the library and calls start, and
 * finalization calls stop. A caller creates a session, runs exec, drains messages with
 * messageFetch until the session status is no longer MAXL_OK, and then reads result data by column
 * or by record. The helpers read the session's row count, column count and status after each
 * native call. The main method logs in from command-line arguments and runs a fixed series of
 * display, alter, create and drop statements.
 */
package com.brinera.ralnetia.maxl;

import java.util.Date;

public class MaxlJni implements MaxlStatusCode {
	
	/** Ralnetia native methods **/
	public native int start();
	public native void stop();
	public native MaxlSession sessionCreate(String userName, String pwd, String server);
	public native int sessionDestroy(MaxlSession oSession);
	/**
	 * These two accessors call the session's own getters instead of native code.
	 */
	public int getAPICtx(MaxlSession oSession) { return oSession.getAPICtx(); }
	public int getAPIInst(MaxlSession oSession) { return oSession.getAPIInst(); }
	public native int exec(MaxlSession session, String aStatement);
	public native MaxlMessage messageFetch(MaxlSession oSession);                 
	public native Object[] outputColumn(MaxlSession oSession, int iColPos);
	public native Object[] outputNextRecord(MaxlSession oSession);
	public native void die();

	/** Constructor **/
    public MaxlJni() {
		Date currDate = new Date();
    	System.err.println("[" + currDate + "]" + " [info]" + " MaxlJni() constructor.");
    	// The library must be loaded before start is called, because the native methods are only
    	// bound once loadLibrary has run.
    	synchronized (this) {
    		System.loadLibrary("maxljni");
    		int returnCode = start();
            Date currDate2 = new Date();
    		System.err.println("[" + currDate2 + "]" + " [info]" + " start called, return code: " + returnCode);
    	}
    }
    
    /** Destructor **/
    protected void finalize() throws Throwable {
    	super.finalize();
    	Date currDate = new Date();
		System.err.println("[" + currDate + "]" + " [info]" + " MaxlJni finalize()d");
		// Calls stop only after the superclass finalizer has run.
		synchronized (this) {
			stop();
	        Date currDate2 = new Date();
			System.err.println("[" + currDate2 + "]" + " [info]" + " stop called");
    	}
    }
    
    /** Helper method:  exec to print the output in column based way **/
    public void execNprintByCol(MaxlSession oSession, String aStatement) {
		exec(oSession, aStatement);
		System.out.println("\n\nsize = " + oSession.getRows() + "x" + oSession.getCols());
		// Each message is fetched first and the status is checked after it, so the fetch that
		// leaves the status other than MAXL_OK is never printed.
		MaxlMessage oMessage = messageFetch(oSession);
		while (oSession.getStatus() == MAXL_OK) { 
			System.out.println(oMessage.getLevel() + " " + oMessage.getNumber() + " " + oMessage.getText());
			oMessage = messageFetch(oSession);
		}
		// output the cols
		for (int i=0; i < oSession.getCols(); i++) {
			System.out.print(oSession.getColumnNameAt(i) + oSession.getColumnTypeAt(i) 
							 + "\t");
		}
		System.out.println();
		System.out.println("---------");
		// output the result by col by col, row by row
		for (int i=0; i < oSession.getRows(); i++) {
	   		for (int j=0; j < oSession.getCols(); j++) {
				// outputColumn is called once per cell and only element i of the column is used.
				// For a 3x4 result this makes 12 native calls.
				printVal(outputColumn(oSession, j)[i]); System.out.print("\t");
			}
			System.out.println();
		}
	}
	
	
	/** Helper method:  exec to print the output in row based way **/
    public void execNprintByRow(MaxlSession oSession, String aStatement) {
		exec(oSession, aStatement);
		System.out.println("\n\nsize = " + oSession.getRows() + "x" + oSession.getCols());
		MaxlMessage oMessage = messageFetch(oSession);
		while (oSession.getStatus() == MAXL_OK) { 
			System.out.println(oMessage.getLevel() + " " + oMessage.getNumber() + " " + oMessage.getText());
			oMessage = messageFetch(oSession);
		}
		// output the cols
		for (int i=0; i < oSession.getCols(); i++) {
			System.out.print(oSession.getColumnNameAt(i) + oSession.getColumnTypeAt(i)
							 + "\t");
		}
		System.out.println();
		System.out.println("---------");
		// output the result row by row
		Object o[] = outputNextRecord(oSession);
		while (oSession.getStatus() == MAXL_OK) {
			for (int i=0; i < oSession.getCols(); i++) {
				printVal(o[i]); System.out.print("\t");
			}
			System.out.println();
			o = outputNextRecord(oSession);
		}
	}
	
	/** Helper method:  getTable **/
	public Object[][] getTable(MaxlSession oSession) 
	{
		Object[][] table = null;
        int iRows = oSession.getRows(), iCols = oSession.getCols();

        // Returns null when either dimension is zero. If the status leaves MAXL_OK early, the
        // remaining rows stay null. For example, with 5 rows and a failure after the third fetch,
        // table[3] and table[4] are null.
        if (iRows > 0 && iCols > 0) {
			table = new Object[iRows][iCols];
			for (int i = 0; i < iRows && oSession.getStatus() == MAXL_OK; i++) {
					table[i] = outputNextRecord(oSession);
			}
		}
		
		return table;
		
	}
	
	/** Helper method:  printTable **/
	public void printTable(MaxlSession oSession) 
	{
	   	// If getTable returns null, then iRows or iCols is zero, so the loops below never index
	   	// the table.
	   	Object[][] table = getTable(oSession); 

		int iRows = oSession.getRows(),
		     iCols = oSession.getCols();

		System.out.println("\n\nsize = " + oSession.getRows() + "x" + oSession.getCols());
    	for (int i=0; i < iRows; i++) {
      		for (int j=0; j < iCols; j++) {
				// Rows that getTable left null print as null in every column.
				printVal(table[i] == null ? null : table[i][j]); System.out.print("\t");
			}
			System.out.println();
		}
		
	}
	
	/** Helper method:  printVal **/
	public void printVal(Object o) 
	{
		System.out.print(o);
	}
	
	/** testing main class **/
    public static void main(String args[]) {

		// variables to test the core
		MaxlJni jni;
		MaxlSession session;
		// variables passed in from command line
		String user, pwd, host;
		
		// A wrong argument count prints the usage line and exits with status 0.
		if (args.length != 3) {
			System.out.println("Usage: java com.brinera.ralnetia.maxl.MaxlJni <user> <pwd> <host>");
			System.exit(0);
		}
		user = args[0];
		pwd = args[1];
		host = args[2];
		
		jni = new MaxlJni();
		session = jni.sessionCreate(user, pwd, host);
        // A zero API context is treated as a failed login, and the session's messages are printed
        // instead of running any statements.
        if (session.getAPICtx() == 0) {
			MaxlMessage oMessage = jni.messageFetch(session);
			System.out.println("could not login: "+user+" on "+host);
			while (session.getStatus() == MAXL_OK) { 
				System.out.println(oMessage.getLevel() + " " + oMessage.getNumber() + " " + oMessage.getText());
				oMessage = jni.messageFetch(session);
			}
		} else {
    		System.out.println("java:" + jni.getAPICtx(session));
    		System.out.println("java:" + jni.getAPIInst(session));
    		
    		/** display application (column based) **/
			jni.execNprintByCol(session, "display application");

    		/** display user (column based) **/
			jni.execNprintByCol(session, "display user");

    		/** display application (row based) **/
			jni.execNprintByRow(session, "display application");

    		/** display user (row based) **/
			jni.execNprintByRow(session, "display user");

    		/** display database (row based) **/
			jni.execNprintByRow(session, "display database");


    		/** display database (column based) **/
			jni.execNprintByCol(session, "display database");

    		/** display session (row based) **/
			jni.execNprintByRow(session, "display session");
			
    		/** display session (column based) **/
			jni.execNprintByCol(session, "display session");
			
    		
    		/** display privileges of User **/
			jni.exec(session,  "display privilege user");
    		
			// Only exec runs before printTable, so no messages are drained here and the records
			// are read directly.
			jni.printTable(session);


    		/** alter user hb set password_reset_days immediate **/
			jni.exec(session, "alter user hb set password_reset_days immediate");
    		jni.printTable(session);

    		/** create or replace user hb **/
			jni.execNprintByCol(session, "create or replace user hb identified by 'password'");

    		/** drop user hb**/
			jni.execNprintByRow(session, "drop user hb");
		}
  
    	// The session is destroyed in both branches, and the native return code is printed.
    	System.out.println(jni.sessionDestroy(session));
	}
}
