/*
 * Builds a spinner dialog. It inflates frame_dialog_progress, starts the rotate animation on its
 * image, and sets the dialog_view container as the content of a Dialog styled myProgressDialog,
 * filling the window. The one-argument overload makes it cancelable. The dialog is returned
 * without being shown, so the caller shows and dismisses it.
 */
package frame.cache;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiagyxx.tomato.R;

public class ProgressDialogs {
	public static Dialog createProgressDialog(Context context) {
		return createProgressDialog(context, true);
	}

	public static Dialog createProgressDialog(final Context context,
			boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.frame_dialog_progress, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);

		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
		img.startAnimation(rotate);

		Dialog dialog = new Dialog(context, R.style.myProgressDialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		return dialog;
	}
}
