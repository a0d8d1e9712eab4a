/*
 * A FrameLayout that wraps one list row at a fixed height, built for use as a ListView item. It
 * keeps section, level and position fields, links to parent, previous and next cells, and a stack
 * of headers read through the visibleHeaderPosition cursor. addRowPanel adds the row's view. For a
 * non-section row that can be deleted, it first copies the row's action data and adds a hidden
 * button container.
 */
package com.renletix.lib.ui.repeater;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renletix.common.log.Logger;
import com.renletix.common.util.Environment;

import java.util.Stack;

public class StickyCell extends FrameLayout {

    /**
     * -1 means no list position has been set.
     */
    int listPosition=-1;

    private boolean IsSection=false;
    private boolean isInStack=false;
    private int sectionId=-1;
    private int Level=-1;

    /**
     * Index into SecondStickyHeader moved by setInStack; -1 means no header is selected.
     */
    public int visibleHeaderPosition=-1;
    /**
     * The links are plain fields with no consistency checks; clear() drops all three.
     */
    private StickyCell parentHeader=null;
    private StickyCell nextHeader=null;
    private StickyCell prevHeader=null;

    /**
     * Copied from the row in addRowPanel, but only for a deletable non-section row.
     */
    public String ActionName ="";
    public String EventId="";
    public String[] ActionDepends=null;

    private int restoreTop=0;
    /**
     * Headers pushed by pushUnderHeader; getLastUnderHeader reads them by index, where 0 is the
     * first pushed.
     */
    public Stack<StickyCell> SecondStickyHeader = new Stack<StickyCell>();

    /**
     * The cell uses AbsListView.LayoutParams because it is returned as a ListView item. Its tag
     * points to itself, so getTag on the view gives the cell.
     */
    public StickyCell(Context context, int height) {
        super(context);
        this.height=height;

        this.setTag(this);
        _this=this;
        this.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));

        // The cell takes no focus of its own, so focus and clicks stay with the list.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public int getListPosition() {
        return listPosition;

    }

    public void setListPosition(int listPosition) {
        Logger.log(" setListPosition()- >"+listPosition);
        this.listPosition = listPosition;
    }

    public void clear(){
        parentHeader=null;
        nextHeader=null;
        prevHeader=null;
    }

    public StickyCell getPrevHeader() {
        return prevHeader;
    }

    public void setPrevHeader(StickyCell prevHeader) {
        this.prevHeader = prevHeader;
    }


    public StickyCell getNextHeader() {
        return nextHeader;
    }

    public void setNextHeader(StickyCell nextHeader) {
        this.nextHeader = nextHeader;
    }

    public StickyCell getParentHeader() {
        return parentHeader;
    }

    public void setParentHeader(StickyCell parentHeader) {
        this.parentHeader = parentHeader;
    }


    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }


    public int getRestoreTop() {
        return restoreTop;
    }

    public void setRestoreTop(int restoreTop) {
        this.restoreTop = restoreTop;
    }

    public void pushUnderHeader(StickyCell header){
        SecondStickyHeader.push(header);
    }

    public boolean isInStack() {
        return isInStack;
    }

    /**
     * The position moves using the new value, so calls that do not change the state still move
     * it. visibleHeaderPosition starts at -1, so a first call with true makes it 0.
     */
    public void setInStack(boolean inStack) {
        if(inStack){
            visibleHeaderPosition++;
        }
        else
            visibleHeaderPosition--;
        isInStack = inStack;
    }

    /**
     * With 3 headers pushed and the position at 1, it returns the second one pushed; -1 or 3
     * returns null.
     */
    public StickyCell getLastUnderHeader(){
        if(visibleHeaderPosition>=0 &&  visibleHeaderPosition<=SecondStickyHeader.size()-1)
            return SecondStickyHeader.elementAt(visibleHeaderPosition);
        else
            return null;
    }

    public boolean isIsSection() {
        return IsSection;
    }

    public void setIsSection(boolean isSection) {
        IsSection = isSection;
    }


    /**
     * The row is added last, so FrameLayout draws it above the hidden button container.
     */
    public void addRowPanel(RepeatedRowPanelBinder.GenericRowTemplate row, RepeatedRowPanelBinder rowTemplate){
        if(IsSection==false) {

            if(row.isCanBeDeleted) {
                this.ActionName = row.Action;
                this.EventId = row.EventId;
                this.ActionDepends = row.ActionDepends;

                buttonContainer=new LinearLayout(getContext());

                Environment.getValue("device-type", "Mobile");

                // Integer division: a width of 375 gives 375/10*3 = 111, not exactly 30%.
                int buttonContainerWidth=rowTemplate.getMetadata().getWidth()/10 * 3;
                // Button container takes 30% of the row width
                buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(buttonContainerWidth, height));
                buttonContainer.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(15,0,0,0);
                buttonContainer.setGravity(Gravity.CENTER_VERTICAL);


                LayoutParams params2=new LayoutParams(buttonContainerWidth,height,Gravity.LEFT| Gravity.CENTER);
                addView(buttonContainer,params2);
            }
        }


        this.addView(row,new LinearLayout.LayoutParams(rowTemplate.getMetadata().getWidth(),rowTemplate.getMetadata().getHeight()));
    }

    /**
     * Set by the constructor and used for the button container's height.
     */
    int height=0;
    StickyCell _this;


    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    /**
     * Stays null for section cells and for rows that cannot be deleted.
     */
    LinearLayout buttonContainer;



}
