/*
 * Keeps a process-wide stack of open dialog fragments, with the newest at the front of the list.
 * push hides the previous top after a short delay. pop removes a dialog, shows the new top again,
 * refreshes its window background and calls its onResume. dismissAll closes every tracked dialog.
 */
package app.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;

import java.util.LinkedList;

public class DialogStack {

	private LinkedList<BaseDialogFragment> dialogs = new LinkedList<>();
	private static DialogStack instance;
	/**
	 * Created with the singleton on the current thread's looper; push's delayed hide runs on it.
	 */
	private Handler handler = new Handler();

	public static synchronized DialogStack getInstance() {
		if (instance == null) {
			instance = new DialogStack();
		}
		return instance;
	}

	private DialogStack() {

	}

	public void push(final BaseDialogFragment dialogFragment) {
		if (dialogs.size() > 0) {
			final BaseDialogFragment previousTop = dialogs.getFirst();
			// The previous top dialog is hidden 180 ms later, not at once, and only if the new
			// dialog has not been popped in the meantime (pop has then shown it again).
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FragmentManager fragmentManager = previousTop.getFragmentManager();
					if (fragmentManager != null && dialogs.contains(dialogFragment)) {
						FragmentTransaction ft = previousTop.getFragmentManager().beginTransaction();
						ft.hide(previousTop);
						ft.commitAllowingStateLoss();
					}
				}
			}, 180);

		}
		// LinkedList.push adds at the head, so getFirst always returns the top dialog.
		dialogs.push(dialogFragment);
	}

	public void pop(BaseDialogFragment dialog) {
		// A dialog that is not in the stack is ignored, but the current top is still shown again.
		if (dialogs.contains(dialog)) {
			dialogs.remove(dialog);
		}
		if (dialogs.size() > 0) {
			dialog = dialogs.getFirst();
			FragmentTransaction ft = dialog.getFragmentManager().beginTransaction();
			ft.show(dialog);
			ft.commitAllowingStateLoss();
			dialog.applyWindowBackground();
			dialog.onResume();
		}
	}

	/**
	 * Removes the dialog without showing the next one, unlike pop.
	 */
	public void remove(BaseDialogFragment dialogFragment) {
		dialogs.remove(dialogFragment);
	}

	public int size() {
		return dialogs.size();
	}

	public void dismissAll() {
		// The list is copied and cleared before dismissing, so a pop that runs during dismiss
		// finds an empty stack and shows nothing.
		LinkedList<BaseDialogFragment> snapshot = new LinkedList<>(dialogs);
		dialogs.clear();
		for (BaseDialogFragment fragment : snapshot) {
			fragment.dismiss();
		}
		snapshot.clear();
	}

}
