/*
 * Turns server JSON into User objects and copies JSON fields onto an existing user. applyJson sets
 * push and permission flags. parseUser builds a whole user with an email fallback. updateUser
 * overwrites the profile fields that are present, calls applyJson without storing, and then stores
 * the user once itself.
 */
package com.ellaren.domain.interactors;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Permissions;
import com.ellaren.domain.model.User;
import com.ellaren.utils.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import app.data.access.TrialRepository;

public class UserMapper {

    public static void applyJson(Context context, User trial, JsonNode json, boolean storeTrial) {
        // Each flag is true only when its key exists and its value reads as true. An absent key
        // clears a flag that was set before.
        trial.setPushAllEnable(json.has("pushAll") && json.get("pushAll").asBoolean());

        trial.setPushMovement(json.has("pushMovement") && json.get("pushMovement").asBoolean());

        trial.setPushPanic(json.has("pushPanic") && json.get("pushPanic").asBoolean());

        trial.setPushStatus(json.has("pushStatus") && json.get("pushStatus").asBoolean());

        trial.setPushChat(json.has("pushChat") && json.get("pushChat").asBoolean());

        trial.setPushNeural(json.has("pushNeural") && json.get("pushNeural").asBoolean());

        // Permission flags change only when a permissions object is present, and a missing
        // Permissions instance is created first.
        if (json.has("permissions")) {
            JsonNode jsonNode = json.get("permissions");
            if (trial.getPermissions() == null) {
                trial.setPermissions(new Permissions());
            }

            trial.getPermissions().setCanSeePanic(jsonNode.has("canSeePanic") && jsonNode.get("canSeePanic").asBoolean());

            trial.getPermissions().setCanSeeMotionAlert(jsonNode.has("canSeeMotionAlert") && jsonNode.get("canSeeMotionAlert").asBoolean());

            trial.getPermissions().setCanUsePanic(jsonNode.has("canUsePanic") && jsonNode.get("canUsePanic").asBoolean());

            trial.getPermissions().setCanSeeDownload(jsonNode.has("canSeeDownload") && jsonNode.get("canSeeDownload").asBoolean());

            // The keys mix canSeeTimeline in camel case with can_send_personal_panic in snake
            // case, and both must match the server exactly.
            trial.getPermissions().setCanSeeTimeLine(jsonNode.has("canSeeTimeline") && jsonNode.get("canSeeTimeline").asBoolean());

            trial.getPermissions().setCanSendPersonalPanic(jsonNode.has("can_send_personal_panic") && jsonNode.get("can_send_personal_panic").asBoolean());

        }

        trial.setAllowSendLocation(json.has("allowSendLocation") && json.get("allowSendLocation").asBoolean());

        // With storeTrial false, the caller stores the user itself, as updateUser does.
        if (storeTrial) {
            TrialRepository.startTrial(context, trial);
        }
    }

    /**
     * Returns null when deserialization fails for any reason, including a null node. ewmail
     * replaces the email when Utils.validateStringEmpty flags it.
     */
    public static User parseUser(JsonNode jsonNode, String ewmail) {
        try {
            User user = new LenientObjectMapper().readValue(jsonNode.toString(), new TypeReference<User>() {
            });
            if (Utils.validateStringEmpty(user.getEmail())) {
                user.setEmail(ewmail);
            }
            return user;
        } catch (Exception e) {
        }
        return null;
    }

    public static User updateUser(Context context, JsonNode jsonNode, User user) {
        try {
            // Text fields are overwritten only when present, unlike the boolean flags below, which
            // are cleared when absent.
            if (jsonNode.has("name")) {
                user.setName(jsonNode.get("name").asText());
            }

            if (jsonNode.has("image")) {
                user.setImage(jsonNode.get("image").asText());
            }

            if (jsonNode.has("token")) {
                user.setToken(jsonNode.get("token").asText());
            }

            if (jsonNode.has("nickname")) {
                user.setNickname(jsonNode.get("nickname").asText());
            }

            if (jsonNode.has("didAcceptUseTerms")) {
                user.setAcceptUseTerms(jsonNode.get("didAcceptUseTerms").asBoolean());
            }

            if (jsonNode.has("phone")) {
                user.setPhone(jsonNode.get("phone").asText());
            }

            if (jsonNode.has("email")) {
                user.setEmail(jsonNode.get("email").asText());
            }

            user.setConfirmedEmail(jsonNode.has("confirmedEmail") && jsonNode.get("confirmedEmail").asBoolean());

            user.setNpsSurveyAvailable(jsonNode.has("isNpsSurveyAvailable") && jsonNode.get("isNpsSurveyAvailable").asBoolean());

            // A missing key sets an empty string rather than keeping the old value.
            user.setFirebaseAuth(jsonNode.has("firebaseAuth") ? jsonNode.get("firebaseAuth").asText() : "");

            applyJson(context, user, jsonNode, false);

            // The user is stored once here, after applyJson skipped storing. Any exception makes
            // the method return null.
            TrialRepository.startTrial(context, user);

            return user;
        } catch (Exception e) {

        }
        return null;
    }
}
