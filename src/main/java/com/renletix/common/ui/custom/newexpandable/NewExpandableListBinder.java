/*
 * Shows a scrollable list of expandable rows, one per child ControlState of the metadata. Each row
 * takes the child's two sub-controls, with the one flagged as list header in the title and the
 * other in the expanded part, plus its highlight and background bitmaps. A click collapses every
 * other row and toggles the chosen one. The list is built in the constructor and rebuilt on a
 * "Controls" change, in both cases only while the parent is visible and the context is the current
 * activity.
 */
package com.renletix.common.ui.custom.newexpandable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.PropertyChangedEvent;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.ControlBinder;
import com.renletix.common.ui.TextBoxBinder;
import com.renletix.doctorportal.ActivityBase;

import java.util.Vector;

@SuppressLint({ "NewApi"})
public class NewExpandableListBinder extends ControlBinder  implements View.OnClickListener {
	ScrollView listView;
	LinearLayout contextView;
	ExpandableRow[] rows;
	Context _context;
	// Indexed like rows: Image holds each header's background bitmap and openedImage its highlight
	// bitmap, and either slot may stay null.
	public Bitmap[] Image = null;
	public Bitmap[] openedImage = null;
	
	@SuppressWarnings("deprecation")
	public  NewExpandableListBinder(Handler handler, final Context context, ControlState metadata) {
		super(handler, new ScrollView(context), metadata,true,false);
		listView = (ScrollView) getControl();
		contextView = new LinearLayout(context);
		contextView.setOrientation(LinearLayout.VERTICAL);
		_context = context;
		// The row layout is attached at once, so a list built later by a Controls change shows.
		listView.addView(contextView, new ViewGroup.LayoutParams(-1,-1));
		if (isParentVisible(_metadata.getParent())  && (ActivityBase._this == context))
		{
			populateList();				
			listView.setDescendantFocusability(131072);
		}
	}
	
	
    @SuppressWarnings({ "unchecked" })
	private void populateList() {
		
		contextView.removeAllViews();
		// All three arrays are reallocated to the child count on every rebuild, so their indexes
		// match each row's listIndex.
		rows = new ExpandableRow[_metadata.getControls().size()];
		Image = new Bitmap[_metadata.getControls().size()];
		openedImage = new Bitmap[_metadata.getControls().size()];
		for (int ind = 0 ; ind < _metadata.getControls().size(); ind++) {
			
			rows[ind] = new ExpandableRow(_context);
			rows[ind].listIndex = ind;
			ControlState state = (ControlState) _metadata.getControls().get(ind);
			ControlBinder control = BindingManager.createControl(_context, state);
			Vector<ControlState> childiesStates = state.getControls();
			
			
			// Each child needs at least two sub-controls whose tags hold their binders. Their
			// views are detached from the created container because a view can have only one
			// parent.
			final View firstView = ((ControlBinder)(childiesStates.elementAt(0).getTag())).getControl();
			final View secondView = ((ControlBinder)(childiesStates.elementAt(1).getTag())).getControl();
			((ViewGroup)control.getControl()).removeView(firstView);
			((ViewGroup)control.getControl()).removeView(secondView);
		  // If neither sub-control is a header, the row gets no content views.
		  if (childiesStates.elementAt(0).isExpandableListHeader() ||
					  childiesStates.elementAt(1).isExpandableListHeader()  ) {
			 
			  ControlState currentRowState;
			  if (childiesStates.elementAt(0).isExpandableListHeader())
			     currentRowState = childiesStates.elementAt(0);
			  else
				 currentRowState = childiesStates.elementAt(1);
			
			  // A failure loading the highlight image is only logged and leaves openedImage[ind]
			  // null.
			  try{
				  if (currentRowState.GetHighlightImage() != null)
					  openedImage[ind] = currentRowState.getAttributeAsImage("IMHLIGHTBI", _metadata);
			  }catch(Exception e)
			  {
					e.printStackTrace();
			  }
			  
			if (currentRowState.isBackgroundImageDefined() && currentRowState.getBackgroundImagePath() != null) {
				Image[ind] = currentRowState.getAttributeAsImage("BI");
			}
			  
			
			if (childiesStates.elementAt(0).isExpandableListHeader())
				rows[ind].setUpLayout(firstView,secondView);
			if (childiesStates.elementAt(1).isExpandableListHeader())
				rows[ind].setUpLayout(secondView,firstView);			
		  }
		  
		  // When a view tagged "TitleButton" exists, that button carries its row as tag and takes
		  // the clicks; otherwise the whole row is clickable.
		  Button btn = (Button)rows[ind].findViewWithTag("TitleButton");
		  
		  if (btn!=null)
		  {
		      btn.setTag(rows[ind]);
		      btn.setOnClickListener(this);
		  }
		  else
		      rows[ind].setOnClickListener(this);
		  
		  contextView.addView(rows[ind], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		  
		}
		
		
		
		try {
		 // Decides what opens after building: below -1 nothing, -1 every row with its images, 0 or
		 // more only that row, with no restyling. An index past the last row throws, and the
		 // exception is caught and logged.
		 int ExplicitIndex = _metadata.getExpandableListFirstIndex();
         
		 if (ExplicitIndex < -1)
			 return;
		 
		 if(ExplicitIndex > -1)
	     {

	         rows[ExplicitIndex].setOpened(true); 
	         
	     }else{
	    	 // -1: open every row
	    	 int relativeIndex = 0;
		     
		     for (ExpandableRow row : rows)
		     {
		    		row.setOpened(true,openedImage[relativeIndex],Image[relativeIndex]);
		         relativeIndex++;
		         
		     }
	     }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	protected void handlePropertyChangedInternal(PropertyChangedEvent event) {
		
		if (isParentVisible(_metadata.getParent()) && (ActivityBase._this == _control.getContext()))
		{
		    // Only a "Controls" change rebuilds, and populateList clears the old rows first.
		    if ("Controls".equals(event.getProperty()))
		    {
		    	populateList();
				
		    }
		}
	
	}

	// Writes the index as text into the text box found by the report bind id; lookup or cast
	// failures are only logged.
	private void setCurrentIndexVisibleToServer(int currentIndex) {
		try {
		int currentIndexBindingOrId = _metadata.getExpandableListReportBindID();
		ComponentState stateItemIndex = BindingManager.getStateById(currentIndexBindingOrId);
		if (stateItemIndex!=null)
		{
			TextBoxBinder tb = (TextBoxBinder) stateItemIndex.getTag();
			tb.setText(String.valueOf(currentIndex));
		}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	@Override
	public void onClick(View v) {
		 ExpandableRow selectedRow ;
		 
		 if (v instanceof Button)
			 selectedRow = (ExpandableRow)v.getTag();
		 else
			 selectedRow = (ExpandableRow) v;
		 
		    for (ExpandableRow row : rows)
		    {
		    	if ((selectedRow.listIndex != row.listIndex))
		    		row.setOpened(false,openedImage[selectedRow.listIndex],Image[selectedRow.listIndex]);
		    }
		 
		   // Toggles after the others are closed, so clicking an open row leaves every row
		   // collapsed.
		   selectedRow.setOpened(!selectedRow.isOpened,openedImage[selectedRow.listIndex],Image[selectedRow.listIndex]);
		
	}
	
	
	// Loads one row's highlight and background bitmaps off the UI thread, taking the ControlState
	// and its row index as the two parameters. It then reopens rows by the first-index setting.
	private class BackgroundImageDownloadTask  extends AsyncTask<Object, Object,Object> {
   
		@Override
		protected Object doInBackground(Object... params) {
			ControlState state = (ControlState)params[0];
			int index = (Integer)params[1];
			
			  try{
					if (state.GetHighlightImage() != null)
						 openedImage[index] = state.getAttributeAsImage("IMHLIGHTBI");
				  }catch(Exception e)
				  {
						e.printStackTrace();
				  }
			if (state.isBackgroundImageDefined() && state.getBackgroundImagePath() != null) {
				Image[index] = state.getAttributeAsImage("BI");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object params) {
			try {
				 int ExplicitIndex = _metadata.getExpandableListFirstIndex();
		         
				 
				 // Unlike populateList, any value of -1 or lower takes the else branch here and
				 // opens every row.
				 if(ExplicitIndex > -1)
			     {
			         rows[ExplicitIndex].setOpened(true, openedImage[ExplicitIndex], Image[ExplicitIndex]); 
			         
			     }else{
			    	 int relativeIndex = 0;
				     
				     for (ExpandableRow row : rows)
				     {
				    	row.setOpened(true, openedImage[relativeIndex], Image[relativeIndex]); 
				         relativeIndex++;
				         
				     }
			     }
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}

	}
	
	
}
