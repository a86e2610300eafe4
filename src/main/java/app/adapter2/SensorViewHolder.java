/*
 * Renders a CameraEvent setting row. Events whose isMuted is false are collapsed to zero height.
 * Shown rows get either a seek bar or a switch area, depending on isLocked, and a spinner area
 * when isHidden is true. The constructor records the row's inflated height so a later bind can
 * restore it after a collapse. Moving the seek bar writes the new value into the bound event and
 * then notifies ItemActionListener.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.contract.ItemActionListener;

import com.ellaren.domain.model.CameraEvent;
import com.ellaren.global.R;
import com.zowee.CameraDialogs;

public class SensorViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView subtitleText;
    private SwitchCompat toggle;
    private SeekBar seekBar;
    private RelativeLayout switchLayout;
    private RelativeLayout seekLayout;
    private TextView seekValueText;
    private RelativeLayout spinnerLayout;
    private TextView fpsText;
    private RelativeLayout globalLayout;
    /**
     * Holds the height from the inflated layout, used to undo the zero height set for collapsed
     * rows.
     */
    private int globalHeight;
    private ItemActionListener listener;
    private Context context;

    public SensorViewHolder(@NonNull View view, ItemActionListener listener) {
        super(view);

        this.listener = listener;

        titleText = view.findViewById(R.id.text1);
        subtitleText = view.findViewById(R.id.text2);
        toggle = view.findViewById(R.id.switch_val);
        seekBar = view.findViewById(R.id.seekBar_sensor);
        switchLayout = view.findViewById(R.id.relative_switch);
        seekLayout = view.findViewById(R.id.relative_seek);
        seekValueText = view.findViewById(R.id.text_seek);
        spinnerLayout = view.findViewById(R.id.relative_spinner);
        fpsText = view.findViewById(R.id.txt_fps);
        globalLayout = view.findViewById(R.id.relative_global);
        // Read in the constructor before any bind can set the height to 0; read later, it could
        // capture the collapsed value.
        globalHeight = globalLayout.getLayoutParams().height;
        context = view.getContext();
    }

    public void bind(final CameraEvent event) {
        // The zero height stays on the shared layout params of a recycled holder, which is why the
        // muted branch writes globalHeight back.
        if(!event.isMuted()) {
            globalLayout.setVisibility(View.GONE);
            globalLayout.getLayoutParams().height = 0;
        } else {
            globalLayout.setVisibility(View.VISIBLE);
            globalLayout.getLayoutParams().height = globalHeight;

            // The seek and switch areas exclude each other and depend only on isLocked.
            // isScheduled only decides how the toggle itself is set up.
            seekLayout.setVisibility(event.isLocked() ? View.VISIBLE : View.GONE);
            switchLayout.setVisibility(event.isLocked() ? View.GONE : View.VISIBLE);
            spinnerLayout.setVisibility(event.isHidden() ? View.VISIBLE : View.GONE);

            seekBar.setProgress(event.getIndex());
            titleText.setText(event.getTitle());

            // The toggle starts hidden on each bind and only the scheduled branch shows it, so no
            // earlier toggle state leaks through.
            toggle.setVisibility(View.GONE);
            if (event.isScheduled()) {
                // Whether the toggle is usable comes from isActive, and its checked state comes
                // from isPinned.
                toggle.setEnabled(event.isActive());
                toggle.setChecked(event.isPinned());

                subtitleText.setVisibility(View.GONE);
                toggle.setVisibility(View.VISIBLE);
            } else if (event.isHidden()) {
                subtitleText.setVisibility(View.GONE);

                // getPayload is boxed. When it is null, the fps text is left as it was.
                if (event.getPayload() != null)
                    fpsText.setText(String.valueOf(event.getPayload()));
            } else if (event.getDescription() != null && event.getDescription().length() != 0) {
                subtitleText.setText(event.getDescription());
                subtitleText.setVisibility(View.VISIBLE);
            } else {
                subtitleText.setVisibility(View.GONE);
            }

            // This reads back the visibility set above from isLocked.
            if (seekLayout.getVisibility() == View.VISIBLE) {
                // Seek rows are drawn without a row background.
                this.itemView.setBackground(null);

                // The distance label is filled from the event only while it is empty; after that
                // it changes only through onProgressChanged.
                if(seekValueText.length() == 0)
                    seekValueText.setText(CameraDialogs.getDistanceText(context, event.getIndex()));

                // The listener closes over this bind's event, so moving the bar updates that event
                // object.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The guard needs a listener, a seek bar with a positive id (a view
                        // without an id reports View.NO_ID, which is -1), and a visible seek area;
                        // fromUser is not checked, so changes made in code also pass.
                        if (listener != null && seekBar.getId() > 0 && seekLayout.getVisibility() == View.VISIBLE) {
                            // The model is updated before the listener is notified, so
                            // onItemProgressChanged sees the new progress.
                            event.setIndex(progress);

                            listener.onItemProgressChanged(event);

                            // The label is updated after the listener returns.
                            seekValueText.setText(CameraDialogs.getDistanceText(context, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }
    }
}
