// Stand-in for the emojicon library's EmojiconsPopup, which no registry here serves: only the members the app
// calls. A row of a few emoji and a backspace key; no soft keyboard is tracked, so it shows at the bottom at once.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	private static final String[] EMOJI = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDC4D", "\u2764" };
	private final View rootView;
	private EmojiconGridView.OnEmojiconClickedListener clickedListener;
	private OnEmojiconBackspaceClickedListener backspaceListener;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (final String e : EMOJI) {
			Button b = new Button(context);
			b.setText(e);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickedListener != null)
						clickedListener.onEmojiconClicked(new Emojicon(e));
				}
			});
			row.addView(b);
		}
		Button back = new Button(context);
		back.setText("\u232B");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backspaceListener != null)
					backspaceListener.onEmojiconBackspaceClicked(v);
			}
		});
		row.addView(back);
		setContentView(row);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
	}

	public void setSizeForSoftKeyboard() {
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		clickedListener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		backspaceListener = listener;
	}

	/**
	 * The listener is dropped and isKeyBoardOpen stays false, unlike the library, which tracks the
	 * soft keyboard and reports it opening and closing.
	 */
	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
	}

	public boolean isKeyBoardOpen() {
		return false;
	}

	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows at once, while the library defers this until the soft keyboard opens.
	 */
	public void showAtBottomPending() {
		showAtBottom();
	}
}
