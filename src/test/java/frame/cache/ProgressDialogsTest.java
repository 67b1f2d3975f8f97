/*
 * Robolectric test that ProgressDialogs builds a dialog whose img view holds a drawable spun by an
 * endlessly repeating animation, cancelable by default and not when false is passed.
 */
package frame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.xiagyxx.tomato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {
	@Test
	public void dialogShowsSpinningImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = ProgressDialogs.createProgressDialog(activity);
		dialog.show();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).isCancelable());
		ImageView img = dialog.findViewById(R.id.img);
		assertNotNull(img.getDrawable());
		Animation rotate = img.getAnimation();
		assertNotNull(rotate);
		// A repeat count of Animation.INFINITE means the spin never stops by itself while the
		// dialog shows.
		assertEquals(Animation.INFINITE, rotate.getRepeatCount());

		// The one-argument form above stays cancelable; passing false turns that off.
		assertFalse(shadowOf(ProgressDialogs.createProgressDialog(activity, false)).isCancelable());
	}
}
