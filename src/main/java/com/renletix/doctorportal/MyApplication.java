package com.renletix.doctorportal;

import android.app.Application;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler
{
 
 public static Application _current;
 
 @Override
 public void onCreate()
 {
  super.onCreate();
  // Replaces the default handler, so uncaught exceptions are only printed and the platform's crash
  // handling is not reached.
  Thread.setDefaultUncaughtExceptionHandler(this);
  _current = this;
 }
 
 @Override
 public void uncaughtException(Thread t, Throwable e) {
	 e.printStackTrace();

 }
}
