/*
 * Walks the help tour from the More screen. It finds the help row and follows the intent that row
 * starts into GalleryActivity. It then checks the page count, the page indicator through a partial
 * swipe and four selections, and that only a tap on the last page ends the tour, with no other
 * screen started.
 */
package com.bellavia.weibocall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellavia.ucphone.widgets.DetialGallery;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/** T5: More's "help" opens the five-page tour; a fling turns one page, the indicator follows the page shown, the last page's tap closes. */
	@Test
	public void helpTourPagesThroughAndCloses() {
		TestSupport.pointAppAtServer();
		MoreSetActivity more = Robolectric.buildActivity(MoreSetActivity.class).setup().get();
		ListView list = more.findViewById(R.id.moreset_otherSetList);
		// Row 1 of the other-settings list is tagged with the help label.
		assertEquals(more.getString(R.string.use_help), list.getChildAt(1).getTag());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so it gets whatever extras More put there.
		GalleryActivity help = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();

		DetialGallery gallery = help.findViewById(R.id.gallery);
		ImageView indicator = help.findViewById(R.id.image_page);
		assertEquals(5, gallery.getAdapter().getCount());
		// The indicator starts on page 1's drawable.
		assertEquals(R.drawable.gallery_1_page, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		// a swipe under way builds the next page while the first stays shown (the finger stays down, since a
		// release starts a scroll animation that a still clock never ends)
		long now = SystemClock.uptimeMillis();
		// A touch down at x 200 followed by a move to x 150 is a 50-pixel drag to the left.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 150, 100, 0));
		TestSupport.idleFor(0);
		// Two children: the page shown and the next page being built.
		assertEquals(2, gallery.getChildCount());
		assertEquals(R.drawable.gallery_1_page, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		int[] pages = { R.drawable.gallery_2_page, R.drawable.gallery_3_page, R.drawable.gallery_4_page,
				R.drawable.gallery_5_page };
		for (int i = 0; i < pages.length; i++) {
			// a swipe ends with the next page selected (the gallery's scroll animation needs a moving clock)
			gallery.setSelection(i + 1);
			// Lets the selection callback run before the indicator is read.
			TestSupport.idleFor(100);
			assertEquals(pages[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
		}

		// only the last page closes the tour, and from help no home screen follows
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		assertFalse(help.isFinishing());
		gallery.performItemClick(gallery.getSelectedView(), 4, 4);
		assertTrue(help.isFinishing());
		assertEquals(null, shadowOf(help).getNextStartedActivity());
	}
}
