/*
 * Shows a dialog of kind "content_copy" inside a Robolectric activity. It checks that the content
 * text view displays the given string, that pressing OK puts that string on the clipboard, and
 * that the dialog is then dismissed.
 */
package org.selrivo.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.star.teyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TransQuestionDialogTest {

	@Test
	public void contentCopyOkPutsTheContentOnTheClipboardAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TransQuestionDialog dialog = new TransQuestionDialog(activity, "content_copy", "明天见 [):]", null);
		dialog.show();
		assertEquals("明天见 [):]", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

		dialog.findViewById(R.id.btn_ok_alert).performClick();

		// The clipboard is read back through the same activity's system service to see what the
		// click stored.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天见 [):]", clipboard.getText().toString());
		assertFalse(dialog.isShowing());
	}
}
