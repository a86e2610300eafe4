package app.tasks;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.User;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.CameraApi;
import app.api2.ApiResponseHandler;
import app.contract.CameraContract;
import app.contract.SuccessListener;
import app.data.access.TrialRepository;

public class CameraAccess {

    private Activity activity;
    private Camera2 camera;

    public CameraAccess(Activity activity, Camera2 camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /**
     * Every outcome reaches the listener. onSuccess gets the password, or null if "p2p_pass" is
     * absent. onError gets the raw failure response, or null for a non-JSON reply or an
     * exception.
     */
    public void fetchP2pPass(final SuccessListener listener) {
        try {
            CameraApi.fetchAccessKey(activity, camera, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object response) {
                    listener.onError(response);
                }

                @Override
                public void onSuccess(Object response) {
                    if (response instanceof JsonNode) {
                        JsonNode responseNode = (JsonNode) response;
                        String password = responseNode.has("p2p_pass") ? responseNode.get("p2p_pass").asText() : null;
                        listener.onSuccess(password);
                    } else
                        listener.onError(null);
                }
            });
        } catch (Exception ex) {
            listener.onError(null);
        }
    }

    public void checkOwnerExists(final CameraContract contract) {
        try {

            User mainContact = TrialRepository.getTrial(activity);
            // With no stored user the duplicate check is skipped and onError is called. Only
            // this path checks contract for null, so contract must be non-null whenever a user is
            // stored.
            if (mainContact == null) {
                if (contract != null)
                    contract.onError();
                return;
            }
            String userToken = mainContact.getToken();
            CameraApi.validateDuplicateUid(activity, userToken, camera, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object result) {
                    if (Utils.isUnauthorized(result)) {
                        contract.onUnauthorized();
                    } else {
                        contract.onError();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    JsonNode node = (JsonNode) result;
                    // A true "exists" reports the owner's email, or "" if absent. A missing or
                    // false flag calls onNoOwner.
                    if (node.has("exists") && node.get("exists").asBoolean()) {
                        String ownerEmail = node.has("ownerEmail") ? node.get("ownerEmail").asText() : "";
                        contract.onAlreadyOwned(ownerEmail);
                    } else {
                        contract.onNoOwner();
                    }
                }
            });
        } catch (Exception ex) {
            contract.onError();
        }
    }
}
