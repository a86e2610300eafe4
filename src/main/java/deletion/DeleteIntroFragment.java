/*
 * Lists the deletion reasons of one depth from the shared CameraDeletionReason table, sorted by
 * their order, in a RecyclerView, and passes the id of the tapped reason to the listener.
 * Subclasses change the step by overriding getLayoutId and getDepth, as
 * DeleteReasonPrimaryFragment does with depth 2.
 */
package deletion;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.DeleteItemsAdapter;

import app.tasks.RadioSelectionListener;

import com.ellaren.domain.model.CameraDeletionReason;
import com.ellaren.global.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * First deletion step: the top-level reasons. The chosen reason's id goes to the listener.
 */
public class DeleteIntroFragment extends Fragment {

    /**
     * Null until setListener is called; taps made before then are dropped.
     */
    protected RadioSelectionListener.IdNameListener listener;

    public void setListener(RadioSelectionListener.IdNameListener listener) {
        this.listener = listener;
    }

    /**
     * The reasons of one depth from the shared table, in their display order.
     */
    static List<CameraDeletionReason> reasonsOfDepth(int depth) {
        List<CameraDeletionReason> items = new ArrayList<>();
        // The loop below reads reasons without another check, so constructing an instance here
        // must leave the table filled.
        if (CameraDeletionReason.reasons == null) {
            new CameraDeletionReason();
        }
        for (CameraDeletionReason reason : CameraDeletionReason.reasons.values()) {
            if (reason.getDepth() == depth) {
                items.add(reason);
            }
        }
        // Ascending by getOrder: orders 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(items, new Comparator<CameraDeletionReason>() {
            @Override
            public int compare(CameraDeletionReason a, CameraDeletionReason b) {
                return a.getOrder() - b.getOrder();
            }
        });
        return items;
    }

    protected int getLayoutId() {
        return R.layout.fragment_delete_intro;
    }

    /**
     * Depth 0 is the top level; subclasses return their own depth.
     */
    protected int getDepth() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_reasons);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is read once, when the view is created; later table changes are not shown until
        // the view is rebuilt.
        recyclerView.setAdapter(new DeleteItemsAdapter(reasonsOfDepth(getDepth()), new RadioSelectionListener.ItemListener() {
            @Override
            public void onItemSelected(CameraDeletionReason reason) {
                if (listener != null) {
                    listener.onIdSelected(reason.getId());
                }
            }
        }));
        return root;
    }
}
