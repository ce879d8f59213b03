/*
 * Makes a GridView that can report its full content height: when the expanded flag is set,
 * onMeasure measures with a near-unbounded height hint and writes the measured height into the
 * layout params, and otherwise it measures as a normal GridView.
 */
package com.tormevik.mobissurvey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
	
	/**
	 * Package-private and false by default, so the grid measures normally until setExpanded(true)
	 * is called.
	 */
	boolean expanded = false;

	public ExpandableHeightGridView(Context context)
    { 
        super(context); 
    } 
  
    public ExpandableHeightGridView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 
  
    public ExpandableHeightGridView(Context context, AttributeSet attrs, 
                    int defStyle) 
    { 
        super(context, attrs, defStyle); 
    } 
  
    public boolean isExpanded() 
    { 
        return expanded; 
    } 
  
    @Override 
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    { 
        if (isExpanded()) 
        { 
            // Calculate entire height by providing a very large height hint. 
            // But do not use the highest 2 bits of this integer; those are 
            // reserved for the MeasureSpec mode. 
        	int size = Integer.MAX_VALUE >> 2;
        	// With AT_MOST and such a large size, the GridView can measure the height of every
        	// row.
        	int expandSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST); 
            super.onMeasure(widthMeasureSpec, expandSpec); 
  
            ViewGroup.LayoutParams params = getLayoutParams(); 
            // Requires layout params to be present, which holds once the view has been added to a
            // parent.
            params.height = getMeasuredHeight(); 
        } 
        else 
        { 
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        } 
    } 
  
    public void setExpanded(boolean expanded) 
    { 
        // This does not trigger a new layout, so the change is only seen at the next measure pass.
        this.expanded = expanded; 
    } 
}
