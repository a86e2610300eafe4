/*
 * Manages the stored User behind a trial. It caches the first User row, saves a user along with
 * its permissions, wipes users and permissions, and checks the cached user against a fixed cutoff
 * day. getTrial loads lazily through loadTrial, while startTrial and renewTrial force a reload
 * after writing. Several checks read cachedTrial directly, so they depend on an earlier load.
 */
package app.data.access;

import android.app.Activity;
import android.content.Context;

import app.contract.LocationCallback2;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.Permissions;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrialRepository {

    /**
     * Null until a load runs. Each refreshed load replaces it with whatever getFirst returns.
     */
    private static User cachedTrial = null;

    public static boolean startTrial(Context context, User info){
        boolean saveFlag = false;
        try {
            saveFlag = info.createOrUpdateSelf(context);
            // Permissions are updated and the cache refreshed only when createOrUpdateSelf reported true.
            if(saveFlag){
                info.getPermissions().updateSelf(context);
                loadTrial(context, true);
            }
        }catch (Exception e){
            saveFlag = false;
        }
        return saveFlag;
    }

    public static String getTrialCutoffLabel(){
        return com.ellaren.core.view.Utils.getDateFormated(getTrialCutoffDate());
    }

    private static Date getTrialCutoffDate() {
        Calendar cal = Calendar.getInstance();
        // Only the year, month and day are set, so the hour, minute and second stay those of the
        // moment of the call.
        cal.set(2020, Calendar.APRIL, 1);
        return cal.getTime();
    }

    public static User getTrial(Context context){
        return loadTrial(context, false);
    }

    public static User loadTrial(Context context, boolean refresh){
        try{
            EllarenApplication.ensureInitialized();

                if(cachedTrial == null || refresh){
                    cachedTrial = new User().getFirst(context);
                }
            }catch (SQLException ignored){}

        return cachedTrial;
    }

    public static String getTrialName(Context context){
        getTrial(context);
        return (cachedTrial != null ? cachedTrial.getEmail() : "");
    }

    public static boolean isTrialSet(){
        // Reads the cache without loading, so this returns false until something has loaded a
        // user.
        return (cachedTrial != null && !cachedTrial.isAcceptUseTerms());
    }

    public static boolean hasMissingRequiredFields(Activity context) {

        getTrial(context);
        Whitelabel profile = ProfileRepository.getProfile(context);

        if (profile != null) {

            // Each check pairs a profile setting with the matching user field. The neighborhood
            // setting maps to the user's district, and the number setting maps to the street
            // number.
            boolean userPhoneMissing = isRequiredFieldEmpty(profile.getPhone(), cachedTrial.getPhone());
            boolean userRGMissing = isRequiredFieldEmpty(profile.getRg(), cachedTrial.getRg());
            boolean userCPFMissing = isRequiredFieldEmpty(profile.getCpf(), cachedTrial.getCpf());
            boolean userCEPMissing = isRequiredFieldEmpty(profile.getCep(), cachedTrial.getCep());
            boolean userStateMissing = isRequiredFieldEmpty(profile.getState(), cachedTrial.getState());
            boolean userCityMissing = isRequiredFieldEmpty(profile.getCity(), cachedTrial.getCity());
            boolean userNeighborhoodMissing = isRequiredFieldEmpty(profile.getNeighborhood(), cachedTrial.getDistrict());
            boolean userStreetMissing = isRequiredFieldEmpty(profile.getStreet(), cachedTrial.getStreet());
            boolean userNumberMissing = isRequiredFieldEmpty(profile.getNumber(), cachedTrial.getStreetNumber());
            boolean userComplementMissing = isRequiredFieldEmpty(profile.getComplement(), cachedTrial.getComplement());
            boolean userNameMissing = isRequiredFieldEmpty(profile.getSignupName(), cachedTrial.getName());

            return userPhoneMissing || userRGMissing || userCPFMissing || userCEPMissing
                    || userStateMissing || userCityMissing || userNeighborhoodMissing
                    || userStreetMissing || userNumberMissing || userComplementMissing || userNameMissing;
        }

        return false;
    }

    private static boolean isRequiredFieldEmpty(String profileField, Object personProfileField) {
        // A field counts as missing only when the profile value is exactly REQUIRED and the user
        // value formats to an empty message string. Any other profile value, including null, means
        // the field is not required.
        return profileField != null && profileField.equals("REQUIRED")
                && com.ellaren.core.view.Utils.getMessageString(personProfileField).equals("");
    }

    public static boolean canUseLocation(Activity context, boolean isForTracker, LocationCallback2 callback) {
        User currentUser = getTrial(context);
        // The conditions short-circuit, so accessGPS, which receives the callback, runs only after
        // the permission and user checks pass.
        return (currentUser != null && currentUser.getPermissions().getCanSendPersonalPanic()
                && currentUser.isAllowSendLocation()
                && com.ellaren.core.view.Utils.accessGPS(
                context, isForTracker, callback));
    }

    public static User getTrialById(Context context, int id){
        try{
            // Queries the _id column directly. The first match is returned; no match or any
            // failure gives null.
            List<User> items = new User().queryEqual(context, "_id", id);
            if(items != null && items.size() > 0){
                return items.get(0);
            }
        }catch (Exception ignored){}
        return null;
    }

    public static boolean isTrialValid(){
        // Also reads only the cache. It is true only while the email is unconfirmed and the
        // current time is before the cutoff day.
        return (cachedTrial != null
            && !cachedTrial.isConfirmedEmail()
            && System.currentTimeMillis() < getTrialCutoffDate().getTime());
    }

    public static boolean renewTrial(Context context) {
        boolean saveFlag = false;
        try {
            // Permissions are deleted first. Users are deleted only when that reports true;
            // otherwise nothing else happens and false is returned.
            if(new Permissions().deleteAll(context)){
                boolean result = new User().deleteAll(context);
                // Refresh runs whatever deleteAll returned, so the cache reflects storage
                // afterwards.
                loadTrial(context, true);
                saveFlag = result;
            }
        } catch (Exception ignored) {
        }
        return saveFlag;
    }
}
