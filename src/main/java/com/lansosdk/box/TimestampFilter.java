package com.lansosdk.box;

/**
 * Accepts only strictly increasing timestamps. Equal or older values are rejected.
 */
public final class TimestampFilter {
	
    /**
     * Starts at -1, so a first timestamp of 0 or more is accepted.
     */
    private long lastTimestamp = -1;
    private final String name; 
    
    public TimestampFilter(String filterName){
    	name=filterName;
    }

    /*
     * If timestamp is newer than the last one
     * accept it and return true
     * @return true if timestamp is newer that the last sample
     */
    public final boolean acceptIfNewer(long timestamp) {
    	// Example: after 5, a second 5 returns false and 6 returns true.
    	if (timestamp > lastTimestamp) {
    		
    		lastTimestamp = timestamp;
    		
            return true;
        }

        return false;
    }
 
}
