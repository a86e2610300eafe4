package deletion;

import android.os.Bundle;
import android.view.View;

import com.ellaren.global.R;

/**
 * Second deletion step: the reasons under the primary one, sliding in from the parent's width.
 */
public class DeleteReasonPrimaryFragment extends DeleteIntroFragment {

    private int parentWidth;

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delete_reason_primary;
    }

    @Override
    protected int getDepth() {
        return 2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setTranslationX(parentWidth);
        view.animate().translationX(0);
    }
}
