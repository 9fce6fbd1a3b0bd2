/*
 * A worker thread that drains a lock-guarded FIFO of typed messages and hands each one to the
 * subclass's dispatch on that thread. Posting threads add to the queue under the same lock and
 * wake the loop with notify.
 */
package com.zalbenor.darts.engine;

import java.util.Vector;

public abstract class MessageQueueThread extends Thread {
	public static class Payload {
	}

	public static class Message {
		public int type;
		public Payload payload;
		public boolean quit;
	}

	protected Object lock = new Object();
	protected Vector<Message> queue= new Vector<Message>();
	boolean running;

	public MessageQueueThread() {
		start();
		running = true;
	}

	public abstract void dispatch(int type, Payload payload) throws InterruptedException;

	public void post(int type, Payload payload, boolean flushQueue) throws InterruptedException {
		Message m = new Message();
		m.type = type;
		m.payload = payload;
		m.quit = false;
		enqueue(m, flushQueue);
	}

	protected void enqueue(Message msg, boolean flushQueue) {		
		synchronized (lock) {
			// flushQueue discards every waiting message first, so the new one becomes the only
			// work left.
			if (flushQueue)	queue.clear();
			boolean add = true;
			// Duplicates are judged by type alone: a message is dropped while one of the same type
			// is still waiting, even if its payload differs, and the payload already queued is the
			// one dispatched.
			for(int i=0; i< queue.size(); i++) {
				//drop duplicate message in the queue
				if (queue.elementAt(i).type == msg.type) {
					add = false;
					break;
				} 
			}
			if (add) queue.add(msg);
			lock.notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Message msg = null;				
				synchronized (lock) {
					while (queue.size() == 0) 	lock.wait();
					// Taking and removing the head under the lock keeps a concurrent enqueue from
					// slipping in between the two steps.
					msg = queue.firstElement();
					queue.remove(msg);
				}
				if (msg.quit) break;
				dispatch(msg.type, msg.payload);
			} catch (InterruptedException e) {
				// An InterruptedException from wait or dispatch is printed, and the loop keeps
				// running.
				e.printStackTrace();
			}
		}
	}
}
