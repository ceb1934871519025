/*
 * Displays a five-image swipeable gallery with a page indicator under it. onCreate gives the
 * gallery an ImageAdapter over myImageIds, and each selection shows the matching entry of
 * myImagePageIds in the indicator. Tapping the last image or pressing Back leaves the screen. If
 * the launching intent set ifHelp, the activity only finishes; otherwise it starts HomeActivity
 * first. The two drawable arrays are indexed by the same position, so they must keep the same
 * length and order.
 */
package com.bellavia.weibocall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellavia.ucphone.widgets.DetialGallery;
import com.bellavia.weibocall.R;

public class GalleryActivity extends QzBaseActivity {

	
	/**
	 * Read from the "ifHelp" intent extra and defaulting to false; when true, leaving returns to
	 * the caller instead of opening HomeActivity.
	 */
	boolean ifHelp=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		ifHelp=this.getIntent().getBooleanExtra("ifHelp", false);
		adapter = new ImageAdapter(this);
		layout = (RelativeLayout) findViewById(R.id.main_layout);
		gallery = (DetialGallery) findViewById(R.id.gallery);
		imagePage=(ImageView)findViewById(R.id.image_page);
		
		gallery.setSpacing(0);
		gallery.setAdapter(adapter); 
		// An alpha of 1.0 keeps the unselected neighbouring images fully opaque rather than
		// dimmed.
		gallery.setUnselectedAlpha((float) 1.0);
		// The indicator shows the selected page; the adapter also builds the neighbouring ones.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				imagePage.setImageDrawable(getResources().getDrawable(myImagePageIds[position]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only a tap on the final image reacts; with five ids that is position 4, and
					// taps on earlier images are ignored.
					if(position==myImageIds.length-1){
						if(ifHelp){
							finish();
						}else{
							Intent intent=new Intent(GalleryActivity.this,HomeActivity.class);
							GalleryActivity.this.startActivity(intent);
							finish();
						}
					}
				}
			});
	}
	private int[] myImageIds = { R.drawable.gallery_1,
			R.drawable.gallery_2, R.drawable.gallery_3,
			R.drawable.gallery_4,R.drawable.gallery_5 };
	private int[] myImagePageIds = { R.drawable.gallery_1_page,
			R.drawable.gallery_2_page, R.drawable.gallery_3_page,
			R.drawable.gallery_4_page,R.drawable.gallery_5_page };
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Returning true consumes Back, so the default handling in super does not also run.
	        if(keyCode== KeyEvent.KEYCODE_BACK){
	        	if(ifHelp){
	        		finish();
	        	}else{
	        	Intent intent=new Intent(GalleryActivity.this,HomeActivity.class);
	        	this.startActivity(intent);
	        	finish();
	        	}
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 ImageAdapter adapter ;
public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return myImageIds.length;
		}

		public Object getItem(int position) {
			return myImageIds[position];
		}

		/**
		 * The drawable resource id doubles as the stable item id.
		 */
		public long getItemId(int position) {
			return myImageIds[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Casting a recycled view works because getView only ever returns ImageViews to the
			// gallery.
			ImageView i = (ImageView) convertView;
			if (i == null) {
				i = new ImageView(mContext);
				}
			// The picture is applied as a background, which is stretched to the full-size bounds
			// set just below.
			i.setBackgroundResource(myImageIds[position]);

			i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));

			i.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return i;
		}
	}
 RelativeLayout layout;
 DetialGallery gallery;
 ImageView imagePage;
}
