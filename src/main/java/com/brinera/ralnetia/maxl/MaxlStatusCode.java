package com.brinera.ralnetia.maxl;

/** Status that a native call leaves in a MaxlSession **/
public interface MaxlStatusCode {
	int MAXL_OK = 0;
	int MAXL_ERROR = 1;
	/** no message or record left to fetch **/
	int MAXL_END = 2;
}
