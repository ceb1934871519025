package com.bellavia.uc.database.dblock;

/**
 * A count of active reads and a flag for the write track the state; every method holds this
 * object's monitor, and an interrupt is printed and the wait simply resumes.
 */
public class DbReadWriteLock  {
    private int readCount = 0;
    private boolean isWrite = false;

    public synchronized  void readLock(){
    	while(isWrite == true){
    		   try {
					wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
    		}    	 
    		readCount++;
    }
 
    public synchronized void readUnlock(){
    		readCount--;
    		notifyAll();
    }
 
    public synchronized void writeLock(){
    	    // A writer waits until no read is active and then until no write is held; a read taken
    	    // meanwhile sends it back to waiting.
    	    while(readCount > 0){
    	        try {
					wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
    	    }
	         while(isWrite == true || readCount > 0){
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
