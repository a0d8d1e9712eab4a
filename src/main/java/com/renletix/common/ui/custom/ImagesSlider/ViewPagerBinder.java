/*
 * Binds a ViewPager image slider to control metadata. It splits the description string and sizes
 * the image arrays to the configured count. After a 750 ms delay it installs an adapter and starts
 * one background download per image. Each finished download stores its decoded bitmap at its own
 * index and rebuilds the adapter on the current page, so images appear as they arrive. Counter and
 * description labels are refreshed on every rebuild.
 */
package com.renletix.common.ui.custom.ImagesSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import java.util.Arrays;

import com.renletix.app.PreloginHelper;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.LabelBinder;
import com.renletix.common.util.Util;
import com.renletix.doctorportal.BuildConfig;

public class ViewPagerBinder extends ControlBinder {
	
	private final String SEPARATOR="#";
	private ControlState mMetadata=null;
	private ViewPager mViewPager=null;
	private ViewPagerAdapter mViewPagerAdapter;
	private Context mContext;
	private int mImagesCount;
	private String[] mDescriptions;
	/**
	 * Slots fill by index as downloads finish and stay null until one succeeds; every rebuilt
	 * adapter receives these same arrays.
	 */
	private Bitmap[] mImagesArr;
	private String[] mImagesBase64;
	private String mImageUrl;
	private LabelBinder mLabelCounter;
	private LabelBinder mLabelDescription;
	
	//*** Events
	public interface updateDesc
	{
		public void setDescriptionAndCounter();
	}
	
	//*** Constructor
	public ViewPagerBinder(Handler handler, Context context,
			ControlState metadata) {
		super(handler, new ViewPager(context), metadata);
		mMetadata = metadata;
		mViewPager = (ViewPager) getControl();
		mContext=context;
		init();
	}
	
	private void init()
	{
		mDescriptions=mMetadata.getPagerViewTextViewDescriptions().split(SEPARATOR);
		mImagesCount=mMetadata.getPagerViewImagesCount();
		// Pads missing descriptions with empty strings so every page index has one; "a#b" with a
		// count of 3 becomes a, b and an empty string, while extra descriptions are kept.
		if(mDescriptions.length<mImagesCount)
		{
			int listed=mDescriptions.length;
			mDescriptions=Arrays.copyOf(mDescriptions, mImagesCount);
			Arrays.fill(mDescriptions, listed, mImagesCount, "");
		}
		mImagesArr=new Bitmap[mImagesCount];
		mImagesBase64=new String[mImagesCount];
		mImageUrl=mMetadata.getPagerViewImagesUrl();
		
		Handler handler=new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				setAdapter(0);	
				for(int index=0; index<mImagesCount; index++)
				{
					new DownloadImagesTask().execute(index);					
				}
			}
		}, 750);
	}
		
	/**
	 * The label binders are looked up again on each call, and a label that is not found keeps the
	 * binder found earlier.
	 */
	public void setAdapter(int currentPage)
	{
		mViewPagerAdapter=new ViewPagerAdapter(mContext, mImagesArr, mImagesBase64, mDescriptions);		
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(currentPage);
		
		ComponentState stateLabelCounter=BindingManager.getStateById(mMetadata.getPagerViewTextViewCounterId());
		ComponentState stateLabelDescription=BindingManager.getStateById(mMetadata.getPagerViewTextViewDescriptionId());
		
		if(stateLabelCounter!=null)
			mLabelCounter=(LabelBinder) stateLabelCounter.getTag();
		
		if(stateLabelDescription!=null)
			mLabelDescription=(LabelBinder) stateLabelDescription.getTag();
		
		mViewPagerAdapter.setUpdateDesc(new updateDesc() {
			public void setDescriptionAndCounter() {
				 updateDescriptionAndCounter();
			}
		});
		
		updateDescriptionAndCounter();
	}
	
	private class DownloadImagesTask  extends AsyncTask<Integer, Integer, Void>
	{
		@Override
		protected Void doInBackground(Integer... params) 
		{
			// mImageUrl must contain "GetImage". For "Svc/GetImage?i=" and index 2 the URL is the
			// base URL, then "Svc/", then token, port and "/" when logged in, then "GetImage?i=2".
			String imageUrlFirstPart=mImageUrl.substring(0, mImageUrl.indexOf("GetImage"));
			String imageUrlEnd=mImageUrl.substring(mImageUrl.indexOf("GetImage"));
			
			String imageUrl=Session.getInstance().getBaseURL() + imageUrlFirstPart;
			
			if (Session.isPostLogin) 
				imageUrl=imageUrl + PreloginHelper.GetSecurityToken() + PreloginHelper.GetPort() +"/";
			
			imageUrl=imageUrl + imageUrlEnd + params[0];
		
			downloadImageFromService(imageUrl, params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			setAdapter(mViewPager.getCurrentItem());
		}
		
		private void downloadImageFromService(String url, int index)
		{
			try
			{
				String result=Util.downloadFromURL(url, true, mContext, 0, BuildConfig.IS_GET_REQUEST);
				byte[] decodedBytes = Base64.decode(result, 0);
				mImagesBase64[index]=result;
				Bitmap decodedBitmapImae = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				mImagesArr[index]=decodedBitmapImae;
			}
			catch(Exception ex)
			{
				// A failed download or decode is only logged and leaves its slot null;
				// onPostExecute still rebuilds the adapter.
				ex.printStackTrace();  
			}
			

		}
	}
	
	private void updateDescriptionAndCounter() 
	{
		// Needs both labels; the counter is one-based, so page 0 of 5 reads "1/5", and the
		// description comes from the padded array at the same index.
		if(mLabelCounter!=null && mLabelDescription!=null)
		{
			int pos=mViewPager.getCurrentItem();
			String currentImage=String.valueOf(pos+1);
			String totalImages=String.valueOf(mImagesCount);
			
			mLabelCounter.setText(currentImage+"/"+totalImages);
			mLabelDescription.setText(mDescriptions[pos]);
		}
	}	
}
