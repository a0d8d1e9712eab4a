package com.renletix.doctorportal;

import android.app.Application;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler
{
 
 public static Application _current;
 
 private Thread.UncaughtExceptionHandler _defaultHandler;
 
 @Override
 public void onCreate()
 {
  super.onCreate();
  // Replaces the default handler; uncaught exceptions are printed and then passed on to the
  // platform's crash handling.
  _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  Thread.setDefaultUncaughtExceptionHandler(this);
  _current = this;
 }
 
 @Override
 public void uncaughtException(Thread t, Throwable e) {
	 e.printStackTrace();
	 if (_defaultHandler != null) {
		 _defaultHandler.uncaughtException(t, e);
	 } else {
		 android.os.Process.killProcess(android.os.Process.myPid());
	 }

 }
}
