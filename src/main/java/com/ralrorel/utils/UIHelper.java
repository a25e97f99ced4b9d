/*
 * Gathers static helpers that the app's screens call directly: setting start and end margins on
 * old and new platform versions, tinting images, drawables and toolbars with color resources,
 * formatting last-backup times, sizing a ListView to fit all its rows, adding up view heights,
 * briefly disabling a view, finding a RecyclerView's first visible item and showing a snackbar
 * with a custom layout. Most color helpers resolve resource ids through AppContextHolder's
 * application context. The helpers share no state apart from the constants, so they can be called
 * in any order.
 */
package com.ralrorel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.SupportedLocales;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIHelper {

/* Members
 * ================================================================================================= */

	public static final Date JAN_1970 = new Date(0);
	public static final int MIN_PASSWORD_LENGTH = 1;
    /**
     * Both colors are resolved once, when the class is first loaded, so AppContextHolder must
     * already hold a context at that point.
     */
    static final public int COLOR_RED = ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.red) ;
    static final public int COLOR_PRIMARY = ContextCompat.getColor(AppContextHolder.getAppContext(), R.color.primary) ;

/* Public Methods
 * ================================================================================================= */

	public static void setMarginStart( ViewGroup.MarginLayoutParams marginLayoutParams, int margin ) {
		// Relative start and end margins only exist from API 17. Older devices fall back to the
		// left margin here and to the right margin in setMarginEnd.
		if ( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			marginLayoutParams.setMarginStart( margin );
		}
		else{
			marginLayoutParams.setMargins( margin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin );
		}
	}

	public static void setMarginEnd( ViewGroup.MarginLayoutParams marginLayoutParams, int margin ) {
		if ( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			marginLayoutParams.setMarginEnd( margin );
		}
		else{
			marginLayoutParams.setMargins( marginLayoutParams.leftMargin, marginLayoutParams.topMargin, margin, marginLayoutParams.bottomMargin );
		}
	}

	public static Typeface getTypeFace( Context context, String path ) {
		return Typeface.createFromAsset( context.getResources().getAssets(), path );
	}

	public static Bundle createBundle( String key, String value ) {
		Bundle bundle = new Bundle();
		bundle.putString( key, value );
		return bundle;
	}

	public static int getColorInt( @ColorRes int color ) {
		return ContextCompat.getColor( AppContextHolder.getAppContext(), color );
	}

	public static void colorImageView( ImageView imageView ) {
		colorImageView( imageView, R.color.primary );
	}

	/**
	 * SRC_IN keeps the image's alpha and replaces its color, so a transparent background stays
	 * transparent. A null view is ignored.
	 */
	public static void colorImageView( ImageView imageView, @ColorRes int color ) {
		if ( imageView == null ) {
			return;
		}

		final int resolvedColor = ContextCompat.getColor( AppContextHolder.getAppContext(), color );
		imageView.setColorFilter( new PorterDuffColorFilter( resolvedColor, PorterDuff.Mode.SRC_IN ) );
	}

	public static void colorDrawable( Drawable drawable, @ColorRes int color ) {
		if ( drawable == null ) {
			return;
		}

		final int resolvedColor = ContextCompat.getColor( AppContextHolder.getAppContext(), color );
		drawable.setColorFilter( new PorterDuffColorFilter( resolvedColor, PorterDuff.Mode.SRC_IN ) );
	}

	public static void colorCompoundDrawables( TextView textView, @ColorRes int color  ) {
		if ( textView == null ) {
			return;
		}

		// getCompoundDrawables returns start, top, end and bottom slots. Empty slots are null and
		// colorDrawable skips them.
		for ( Drawable drawable : textView.getCompoundDrawables() ) {
			colorDrawable( drawable, color );
		}
	}

	public static void colorToolbar( Toolbar toolbar, @ColorRes int color  ) {
		if ( toolbar == null ) {
			return;
		}

		colorDrawable( toolbar.getNavigationIcon(), color );
		// The title color is resolved through the toolbar's own context, not the application
		// context.
		toolbar.setTitleTextColor( ContextCompat.getColor( toolbar.getContext(), color ) );
	}

	public static CharSequence lastBackupToString( Context context, Date date ) {
		// A null date means no backup finished, so the "incomplete" string is shown instead of a
		// time.
		if ( date == null ) {
			return context.getString( R.string.incomplete );
		} else {
			return getRelativeTimeSpanString( date, DateUtils.SECOND_IN_MILLIS );
		}
	}

	/**
	 * The span is measured against the current clock. transitionResolution is passed to DateUtils
	 * as its minimum resolution, so smaller units are not shown.
	 */
	public static CharSequence getRelativeTimeSpanString( Date date, long transitionResolution ) {
		// Workaround to make English fallback when locale is not supported
		boolean fallbackToEnglish = true;
		Locale defaultLocale = Locale.getDefault();
		if ( SupportedLocales.languages.contains( defaultLocale.getLanguage() ) ) {
			fallbackToEnglish = false;
		}

		if ( fallbackToEnglish ) {
			// The default locale is switched only for the DateUtils call and restored right after
			// it. Otherwise the rest of the app would keep English.
			Locale.setDefault( new Locale( "en" ) );
		}

		CharSequence timeSpanString = DateUtils.getRelativeTimeSpanString( date.getTime(), System.currentTimeMillis(), transitionResolution );

		if ( fallbackToEnglish ) {
			Locale.setDefault( defaultLocale );
		}

		return timeSpanString;
	}

	public static void setListViewHeightBasedOnChildren( ListView listView ) {
		ListAdapter listAdapter = listView.getAdapter();
		if ( listAdapter != null ) {
			int totalHeight = 0;
			View v = null;

			// Each row is measured at the list's current width, so the list must already be laid
			// out for the width to be right.
			int listWidth = View.MeasureSpec.makeMeasureSpec( listView.getWidth(), View.MeasureSpec.UNSPECIFIED );
			for ( int i = 0; i < listAdapter.getCount(); i++ ) {
				// The previous row is passed back as convertView so the adapter can reuse it.
				v = listAdapter.getView( i, v, listView );
				if ( i == 0 ) {
					v.setLayoutParams( new ViewGroup.LayoutParams( listWidth, ViewGroup.LayoutParams.WRAP_CONTENT ) );
				}
				v.measure( listWidth, View.MeasureSpec.UNSPECIFIED );
				totalHeight += v.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers lie only between rows. For example, 3 rows of 40 px with a 2 px divider
			// give 120 + 2 × 2 = 124.
			params.height = totalHeight + ( listView.getDividerHeight() * ( listAdapter.getCount() - 1 ) );
			listView.setLayoutParams( params );
			listView.requestLayout();
		}
	}

	/**
	 * Adds up the heights of the leaf views found by recursion, ignoring the heights of the groups
	 * themselves. For example, a layout holding TextViews of 30 and 50 px returns 80, and an empty
	 * ViewGroup returns 0. getHeight is 0 before layout.
	 */
	public static int getChildHeight( View view ) {
		if ( ! ( view instanceof ViewGroup ) ) {
			return view.getHeight();
		}

		int height = 0;
		for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ ){
			View child = ( (ViewGroup) view ).getChildAt( i );
			height += getChildHeight( child );
		}

		return height;
	}

	public static void disableViewToTime( final View view ) {
		view.setEnabled( false );
		// A disabled view gets no clicks, so repeated taps within 250 ms are dropped. The runnable
		// runs on the view's UI thread.
		view.postDelayed( () -> view.setEnabled( true ), 250 );
	}

	public static int getFirstVisibleItemPosition( RecyclerView recyclerView ) {
		if ( recyclerView == null ) {
			return -1;
		}

		Class layoutManagerClass = recyclerView.getLayoutManager().getClass();
		// isAssignableFrom also covers subclasses such as GridLayoutManager.
		if ( layoutManagerClass == LinearLayoutManager.class || LinearLayoutManager.class.isAssignableFrom( layoutManagerClass ) ) {
			return ( (LinearLayoutManager) recyclerView.getLayoutManager() ).findFirstVisibleItemPosition();
		}

		if ( layoutManagerClass == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom( layoutManagerClass ) ) {
			// A staggered grid reports one first position per span, and the smallest is returned.
			// For example, [4, 2, 3] gives 2.
			int[] positions = ( (StaggeredGridLayoutManager) recyclerView.getLayoutManager() ).findFirstVisibleItemPositions( null );
			List<Integer> array = new ArrayList<>();
			for ( int i : positions ) {
				array.add( i );
			}
			return Collections.min( array );
		}

		// Returns -1 for any other layout manager type.
		return -1;
	}

	public static Snackbar showSnackbar( View view, String message, int duration ) {
		Snackbar snackBar = Snackbar.make( view,"", duration);
		Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackBar.getView();
		// The built-in text and action are hidden, not removed, and the custom view is inserted at
		// index 0, ahead of them.
		snackBarLayout.findViewById( R.id.snackbar_text ).setVisibility( View.INVISIBLE );
		snackBarLayout.findViewById( R.id.snackbar_action ).setVisibility( View.INVISIBLE );
		View customView = LayoutInflater.from( view.getContext() ).inflate( R.layout.snack_bar_custom_view, null , false );
		TextView textView = (TextView) customView.findViewById( R.id.snackbar_text );
		textView.setText( message );
		textView.setTextColor( Color.WHITE );
		snackBarLayout.addView( customView, 0 );
		snackBar.show();
		// The snackbar is returned already showing, so the caller can dismiss it.
		return snackBar;
	}

}
