/*
 * Overrides show to add the fragment with commitAllowingStateLoss, so showing after state is saved
 * does not throw; it skips fragments already added and discards any exception.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SafeDialogFragment extends DialogFragment {

	@Override
	public void show(FragmentManager fragmentManager, String s) {
		try {
			if (!isAdded()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				transaction.add(this, s);
				// Being on the back stack means Back pops this dialog's transaction.
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			// do nothing
		}
	}
}
