package com.bellavia.uc.database.dblock;

/**
 * Single flags, not counts, track the read and write state; every method holds this object's
 * monitor, and an interrupt is printed and the wait simply resumes.
 */
public class DbReadWriteLock  {
    private boolean isRead = false;
    private boolean isWrite = false;

    public synchronized  void readLock(){
    	while(isWrite == true){
    		   try {
					wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
    		}    	 
    		isRead = true;
    }
 
    public synchronized void readUnlock(){
    		isRead = false;
    		notifyAll();
    }
 
    public synchronized void writeLock(){
    	    // A writer waits until no read is flagged and then until no write is held.
    	    while(isRead == true){
    	        try {
					wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
    	    }
	         while(isWrite == true){
	        	 try {
					wait();
	        	 } catch (InterruptedException ex) {
					ex.printStackTrace();
	        	 }
	         }
	         isWrite = true;
    }
 
    public synchronized void writeUnlock(){
    	 isWrite = false;
    	 notifyAll();
    }
 
}
