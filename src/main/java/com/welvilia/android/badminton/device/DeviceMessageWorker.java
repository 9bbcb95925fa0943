/*
 * Wraps a FIFO queue bounded at 1000 strings. addMessage throws when the queue is full, and poll
 * removes the oldest string or returns null when the queue is empty.
 */
package com.welvilia.android.badminton.device;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class DeviceMessageWorker {
	
	private Queue<String> messagePool = new ArrayBlockingQueue<String>(1000);
	
	public void addMessage(String msg){
		messagePool.add(msg);
	}
	
	public String poll(){
		return messagePool.poll();
	}
}
