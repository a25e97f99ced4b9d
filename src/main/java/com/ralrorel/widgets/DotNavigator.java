/*
 * Shows a row of non-clickable radio buttons as page-indicator dots. setItemCount throws away all
 * buttons and rebuilds them, and setCheckedItemIndex marks one as checked. setItemResId only
 * stores the drawable, so call it before setItemCount for the drawable to apply.
 */
package com.ralrorel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrorel.abc.R;

public class DotNavigator extends RadioGroup {

	private int itemResId = 0;
	private int itemCount = 0;
	/**
	 * Resolved from a dimension during construction and used as both the left and right margin of
	 * each dot.
	 */
	final int padding = getResources().getDimensionPixelSize(R.dimen.dot_navigator_padding);

	public DotNavigator( Context context ) {
		this( context, null );
	}

	public DotNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getItemResId() {
		return itemResId;
	}

	public void setItemResId( int itemResId ) {
		this.itemResId = itemResId;
	}

	private void rebuildButtons() {
		// Clearing first keeps repeated calls from stacking more dots onto the old ones.
		removeAllViews();
		LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		layoutParams.setMargins( padding, 0, padding, 0 );
		for ( int i = 0; i < itemCount; i++ ) {
			RadioButton radioButton = new RadioButton( getContext() );
			// Users cannot change the selection by tapping. Only setCheckedItemIndex changes it.
			radioButton.setClickable( false );
			// An id of 0 keeps the platform's default radio button look.
			if ( itemResId > 0 ) {
				radioButton.setButtonDrawable( itemResId );
			}
			addView( radioButton, layoutParams );
		}
	}

	public void setItemCount ( int itemCount ) {
		this.itemCount = itemCount;
		rebuildButtons();
	}

	public int getItemCount () {
		return itemCount;
	}

	public void setCheckedItemIndex( int index ) {
		// Out-of-range indices, including any index when there are no items, are ignored.
		if ( index >= 0 && ( index < getChildCount() ) ) {
			RadioButton radioButton = (RadioButton) getChildAt( index );
			if ( radioButton != null ) {
				radioButton.setChecked( true );
			}
		}
	}

}
