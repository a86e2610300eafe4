package app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SafeDialogFragment extends DialogFragment {

	@Override
	public void show(FragmentManager fragmentManager, String s) {
		try {
			if (!isAdded()) {
				FragmentTransaction transaction = fragmentManager.m();
				transaction.u(0);
				transaction.add(this, s);
				transaction.f(null);
				transaction.i();
			}
		} catch (Exception e) {
			// do nothing
		}
	}
}
