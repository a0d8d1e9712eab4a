/*
 * Lays out child controls in a grid. Each refresh discards the children's binders and creates new
 * ones. It wraps them in Items that carry a row and column from the "RS" and "CS" attributes and
 * hands them to the scroll view. The scroll view sorts them and rebuilds a TableLayout of
 * focusable rows from scratch.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renletix.common.state.ControlState;
import com.renletix.common.util.Sorter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ControlBinder to handle TableLayoutPanel controls
 */
class TableLayoutPanelBinder extends ContainerBinder
{
  public TableLayoutPanelBinder(Handler handler, Context context, ControlState metadata)
  {
    super(handler, new TableLayoutPanelControl(context), metadata);
  }
  
  protected void addControl(ControlState control)
  {
    // Creates a binder for the child and observes it; the view is not placed here but in the
    // control's refresh.
    ControlBinder binder = BindingManager.createControl(getControl().getContext(), control);
    if (binder != null) binder.addObserver(this);

    
  }

  public static class Item implements java.lang.Comparable
  {
    protected ControlBinder _control = null;
    protected int           _background = -1;

    public Item(ControlBinder control)
    {
      _control = control;
      _background = control.getMetadata().getBackgroundColor();
    }
    
    /**
     * Row comes from "RS", truncated to int, and is 0 when the attribute is absent; getColumn
     * reads "CS" the same way.
     */
    public int getRow()
    {
      return (int)getControl().getMetadata().getAttribute("RS", 0.0);
    }
    
    public int getColumn()
    {
      return (int)getControl().getMetadata().getAttribute("CS", 0.0);
    }
    
    public ControlBinder getControl()
    {
      return _control;
    }
    
    /**
     * Orders by row, then by column: (1,2) against (1,0) gives 2, so it sorts later; the cast
     * throws for any argument that is not an Item.
     */
    public int compareTo(Object object)
    {
      int ret = getRow() - ((Item)object).getRow();
      if (ret != 0) return ret;
      return getColumn() - ((Item)object).getColumn();
    }
    
    public String toString()
    {
      return getControl() + ", " + getRow() + "x" + getColumn();
    }
  }

  public void refresh()
  {
    super.refresh();

    Vector v = new Vector();
    
    // build the structure
    for (Enumeration e = getMetadata().getControls().elements(); e.hasMoreElements(); )
    {
      ControlState item = (ControlState)e.nextElement();
      // Clearing the tag first makes addControl run for every child, so each refresh builds new
      // binders; a child whose tag is still null afterwards is left out of the grid.
      item.setTag(null);
      if (item.getTag() == null) addControl(item);
      if (item.getTag() == null) continue;
      
      ControlBinder control = (ControlBinder)item.getTag();
      v.addElement(new Item(control));
    }
    
    // refresh  
    ((TableLayoutPanelControl)getControl()).refresh(v);
  }
  
  static class TableLayoutPanelControl extends ScrollView 
  {
    public TableLayoutPanelControl(Context context)
    {
      super(context);
    } 
    
    /**
     * Returns the TableLayout once refresh has run, and null before.
     */
    public ViewGroup getGridContainer()
    {
      if (getChildCount() > 0) return (ViewGroup)getChildAt(0);
      return null;
    }
    
    public void refresh(Vector items)
    {
      Sorter.sort(items);
      // The old grid is removed and rebuilt entirely on each refresh.
      removeAllViews();
      TableLayout tableLayout = new TableLayout(getContext());
      int oldRow = -1;
      addView(tableLayout, new FrameLayout.LayoutParams(
          LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT));
      TableRow row = null;
      for (int k = 0; k < items.size(); k++)
      {
        Item item = (Item)items.elementAt(k);
        // A new row starts only when the row number grows, which relies on the sort above; rows 0
        // and 2 give two TableRows with no empty row between them.
        if (oldRow < item.getRow())
        {
          oldRow = item.getRow();
          final TableRow r = row = new TableRow(getContext());
          row.setFocusable(true);
          // A focused row is highlighted with the platform button drawable, and its background is
          // cleared when focus leaves.
          row.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus != true){
					r.setBackgroundResource(0);
				}else{
					// Highlight row
					r.setBackgroundResource(android.R.drawable.btn_default);
				}
			}
          }
          
          );
          tableLayout.addView(row);
        }
        try
        {
            // The column index goes into the layout params, so gaps between columns are kept; an
            // add that fails, for example because the view still has a parent, is logged and the
            // item is skipped.
            row.addView(item.getControl().getControl(), new TableRow.LayoutParams(item.getColumn()));
          
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Every column that holds an item can shrink and stretch to share the width.
        tableLayout.setColumnShrinkable(item.getColumn(), true);
        tableLayout.setColumnStretchable(item.getColumn(), true);
      }
    }
  }
}
