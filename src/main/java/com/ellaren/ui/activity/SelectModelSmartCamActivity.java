/*
 * Lists camera models from ModelRepository and, when one is picked, checks a per-brand condition
 * before opening ConfigureSmartCamActivity with that model's profile. The configuration screen is
 * started for a result. When it returns with any result code other than 6666, this screen also
 * finishes with RESULT_OK, while 6666 keeps the list open.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.data.access.ProfileRepository;
import app.device.DeviceApi;
import app.model.ModelRepository;
import adapters.CameraPickerAdapter;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.StreamConfig;
import com.ellaren.global.R;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;
import com.tutk.IOTC.AVAPIs;

import java.util.ArrayList;
import java.util.List;

import app.contract.ChoiceContract;

public class SelectModelSmartCamActivity extends BaseActivity2 {

    private List<StreamConfig> modelList = new ArrayList<>();
    private CameraPickerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Used both to start the configuration screen and to filter onActivityResult, where a
     * parameter of the same name shadows it, hence this.requestCode.
     */
    private final int requestCode = 9012;
    private ChoiceContract.ChoiceCallback modelSelectListener = new ChoiceContract.ChoiceCallback() {
        @Override
        public void onChoiceMade(StreamConfig choice) {
            startConfigure(choice);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != this.requestCode) return;
        if (resultCode != 6666) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartcam_select_layout);
        recyclerView = findViewById(R.id.recycler_models);
        LayoutManagers.attachLayoutManagerWithOptions(this, recyclerView, true, 1, true);
        showMessage(R.string.label_add_camera);
        refreshToolbar(true);
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        loadModels();
    }

    private void loadModels() {
        // Replaces the field list with the repository's list and builds a new adapter around it,
        // wired to modelSelectListener.
        modelList = ModelRepository.getModels(this);
        adapter = new CameraPickerAdapter(modelList, modelSelectListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void startConfigure(StreamConfig config) {
        // ZOWEE proceeds only when AVAPIs.a is true, and INTELBRAS_IC3 only when DeviceApi.online
        // is true.
        boolean needSendToast = false;
        if (config.getProfile().equals(CameraBrand.ZOWEE)) {
            needSendToast = !AVAPIs.a;
        } else if (config.getProfile().equals(CameraBrand.INTELBRAS_IC3)) {
            needSendToast = !DeviceApi.online;
        } else {
            // Any other profile always shows the toast and stops, so only these two brands can
            // reach configuration.
            needSendToast = true;
        }
        if (needSendToast) {
            Toast.makeText(this, R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ConfigureSmartCamActivity.class);
        // The chosen profile travels to the configuration screen under the "camera_enum" extra.
        intent.putExtra("camera_enum", config.getProfile());
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // There is no return here, so after finish the call still falls through to
                // super.onOptionsItemSelected.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
