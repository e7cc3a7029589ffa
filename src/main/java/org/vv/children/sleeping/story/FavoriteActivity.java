/*
 * Shows the favorite layout with a GDTBanner, and on back finishes with a slide-right transition,
 * the reverse of the slide-left used to open it.
 */
package org.vv.children.sleeping.story;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.vv.business.GDTBanner;

public class FavoriteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		// 插入Banner广告
		new GDTBanner(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
		}
		return super.onKeyDown(keyCode, event);
	}
}
