package com.ellaren.ui.activity;

import android.content.Context;

import com.ellaren.domain.interactors.UserMapper;
import com.ellaren.domain.model.User;
import com.ellaren.utils.ApiResponseParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.Collections;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.robolectric.RuntimeEnvironment;

import app.data.access.TrialRepository;
import standin.BackendServer;

/** Set-up shared by the account tests: the stand-in's white-label, a user logged in on the stand-in. */
final class AccountSupport {
    private AccountSupport() {
    }

    /** Stores the stand-in's white-label as the session check does (the database outlives a test). */
    static void storeWhitelabel(BackendServer server) {
        ApiResponseParser.parseAccountSettings(RuntimeEnvironment.getApplication(), new ObjectMapper().valueToTree(server.whitelabel));
    }

    /** As after a login: the session cookie in the app's jar and the user stored in the app. */
    static User logIn(BackendServer server, Map<String, Object> user) {
        Context app = RuntimeEnvironment.getApplication();
        HttpUrl url = HttpUrl.get(server.url());
        Cookie sid = Cookie.parse(url, "sid=" + server.sessionFor((String) user.get("email")) + "; Path=/; Max-Age=3600");
        new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app)).saveFromResponse(url, Collections.singletonList(sid));
        TrialRepository.renewTrial(app);
        TrialRepository.startTrial(app, UserMapper.parseUser(new ObjectMapper().valueToTree(user), ""));
        return TrialRepository.getTrial(app);
    }
}
