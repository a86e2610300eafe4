/*
 * Keeps one cached Whitelabel profile, taken as the first stored row, and answers feature-flag
 * questions from it. Readers call getProfile, which loads through loadProfile only when nothing is
 * cached; saveProfile writes and then forces a reload. Each flag getter falls back to false, and
 * the level falls back to 1, when no profile could be loaded.
 */
package app.data.access;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.domain.model.Whitelabel;

import java.sql.SQLException;

public class ProfileRepository {

    /**
     * Shared by every method. It stays null until a load succeeds and is left unchanged when a
     * refresh throws SQLException.
     */
    private static Whitelabel cachedProfile = null;

    public static boolean saveProfile(Context context, Whitelabel info) {
        boolean saveFlag = false;
        try {
            // The reload that follows runs even when this returns false.
            saveFlag = info.createOrUpdateSelf(context);
            // The cache is refreshed only after createOrUpdateSelf returns without throwing.
            loadProfile(context, true);
        } catch (Exception ignored) {
        }
        return saveFlag;
    }

    public static Whitelabel getProfile(Context context) {
        return loadProfile(context, false);
    }

    public static Whitelabel loadProfile(Context context, boolean refresh) {
        try{
            EllarenApplication.ensureInitialized();

                // Only SQLException is caught here, so any other exception from initialization or
                // loading reaches the caller.
                if(cachedProfile == null || refresh){
                    cachedProfile = new Whitelabel().getFirst(context);
                }
            }catch (SQLException ignored){}
        return cachedProfile;
    }

    public static int getProfileLevel(Context ctx){
        getProfile(ctx);
        // Reads the field rather than the return value; both hold the same profile after
        // getProfile.
        return (cachedProfile != null ? cachedProfile.getId() : 1);
    }

    public static boolean isChatEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isChat() : false);
    }

    public static boolean isPanicEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isPanic() : false);
    }

    public static boolean isAlertEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isAlert() : false);
    }

    public static boolean isRegisterEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isRegister() : false);
    }

    public static boolean isTermsOfUseEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isTermsOfUse() : false);
    }

    public static boolean isZoweeEnabled(Context context){
        getProfile(context);
        return (cachedProfile != null ? cachedProfile.isZowee() : false);
    }
}
