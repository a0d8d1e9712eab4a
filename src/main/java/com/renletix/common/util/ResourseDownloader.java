/*
 * Downloads control images on a background thread. downloadResource pushes a ControlBinder onto a
 * stack, starts the worker when it is needed and wakes it. run pops the most recently pushed
 * request first and takes the image path, or else the background image path, from its metadata.
 * When the bitmap is not already cached, run fetches it through Util.downloadImage and stores the
 * result in ResourceCache. stopIt clears isAlive, which run checks before each request.
 */
package com.renletix.common.util;

import android.graphics.Bitmap;

import com.renletix.common.cache.ResourceCache;
import com.renletix.common.log.Logger;
import com.renletix.common.state.Session;
import com.renletix.common.ui.ControlBinder;

import java.util.Stack;

public class ResourseDownloader extends Thread {

	private static ResourseDownloader instance;
	protected volatile boolean isAlive = false;
	private Stack services = new Stack();
	private Thread worker;

	private ResourseDownloader() {
	}

	public static ResourseDownloader getInstance() {
		if (instance == null) {
			instance = new ResourseDownloader();
		}
		return instance;
	}

	public void downloadResource(ControlBinder service) {
		Logger.log("downloadResource()->" + service);
		Logger.log("downloadResource(isAlive)->"+isAlive);
		synchronized (services) {
			services.push(service);
			Logger.log("downloadResource()->" + services.size());
			// A worker is started by the first request after start-up or stopIt() if none is running,
			// under the queue lock, so only one caller calls start().
			if (isAlive == false) {
				isAlive = true;
				if (worker == null || !worker.isAlive()) {
					// The singleton is itself a Thread, and a Thread can be started only once. So
					// the first start runs this instance directly, and later starts wrap it in a
					// new Thread that calls this run().
					worker = (getState() == Thread.State.NEW) ? this : new Thread(this);
					worker.start();
				}
			}
			services.notify();
		}
		Logger.log("downloadResource(services2)->" +getQueueSize());
	}

	public int getQueueSize() {
		synchronized (services) {
			return services.size();
		}
	}

	protected void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopIt() {
		synchronized (services) {
			if (isAlive) {
				isAlive = false;
				services.notify();
			}
		}
	}

	public void run() {
		while (isAlive) {
			try{
				synchronized (services) {
					// Waiting in a loop means wakeups that arrive while the stack is still empty,
					// including the one from stopIt, only send the worker back to waiting.
					while (services.size() == 0) {
						try {
							services.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The whole download below runs while the stack lock is held, so
					// downloadResource and getQueueSize callers wait until it finishes.
					ControlBinder bServ = (ControlBinder) services.pop();
					if (bServ != null) {
						
						String image = null;
						
						if(bServ.getMetadata().isImageDefined()){
							image = bServ.getMetadata().getImagePath();
						} 
						else if(bServ.getMetadata().isBackgroundImageDefined())
							image = bServ.getMetadata().getBackgroundImagePath();
						
						
						if (image != null) {
							Bitmap bmap = null;
							// paths containing "nocache" bypass the resource cache
							if(image.toLowerCase().indexOf("nocache") < 0)
								bmap = ResourceCache.get(image);
						
							if (bmap == null) {
								String link = Session.getInstance().getResourceUri(
										image);
								Logger.log("Util.downloadImage(from downloader)->");
								// The image path is turned into a full address by Session before
								// the download; a null result is not stored in the cache.
								Bitmap _bmap = Util.downloadImage(link, Session._connTimeout, bServ.getMetadata());
								if (_bmap != null){
									if(image.toLowerCase().indexOf("nocache") < 0)
										ResourceCache.put(image, _bmap);
								}
							}
						}
	
					}	
				}
			}catch (Exception ex){
				// An exception from one request is printed, and the loop goes on with the next
				// request.
				ex.printStackTrace();
			}
			Logger.log("downloadResource()->" + services.size());
		}
	}
}
