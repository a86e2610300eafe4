package app.model;

import android.content.Context;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.StreamConfig;
import com.ellaren.global.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart camera models the app can add: one row per brand, with its title, maker, camera
 * picture and maker icon.
 */
public class ModelRepository {

    public static List<StreamConfig> getModels(Context context) {
        List<StreamConfig> models = new ArrayList<>();
        models.add(new StreamConfig(CameraBrand.ZOWEE, context.getString(R.string.model_zowee_title),
                context.getString(R.string.model_zowee_company), R.drawable.model_zowee, R.drawable.ic_smart_cam));
        models.add(new StreamConfig(CameraBrand.INTELBRAS_IC3, context.getString(R.string.model_intelbras_title),
                context.getString(R.string.model_intelbras_company), R.drawable.model_intelbras, R.drawable.ic_smart_cam));
        return models;
    }
}
