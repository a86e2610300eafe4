/*
 * Turns Jackson JSON trees from the API into domain objects and stores most of them through
 * repositories. parseCameras and parseLocationTree build Camera2 objects, run a factory-based
 * update through ItemRepository, and then save. parseDashboardSections only builds camera groups,
 * skipping some brands. parseAccountSettings merges fields into the stored Whitelabel profile and
 * saves it, with readStringField reporting through two static flags, and parseTopics builds
 * ChatGroup lists. parseCameras and parseTopics return what they built before an exception,
 * parseLocationTree and parseAccountSettings return null, and parseDashboardSections lets
 * exceptions propagate.
 */
package com.ellaren.utils;

import android.app.Activity;
import android.content.Context;

import app.data.access.ItemRepository;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraGroup;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.City;
import com.ellaren.domain.model.NamedItem;
import com.ellaren.domain.model.IdNameItem;
import com.ellaren.domain.model.SelectionLists;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Whitelabel;
import com.fasterxml.jackson.databind.JsonNode;

import app.database.GenericDao;
import app.device.DeviceCodeParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Static parsers for Jackson API responses to {@link Camera2}, {@link CameraGroup},
 * {@link Whitelabel}, and related entities.
 */
public class ApiResponseParser {

    /**
     * Set by readStringField, which moves them one way only (present to true, all-required to
     * false). parseAccountSettings resets them at the start of each call.
     */
    static boolean signupFieldsPresent = false;
    /**
     * A call with no signup_fields never touches this flag, so setOnlyPhoneSignUp still receives
     * true.
     */
    static boolean signupAllRequired = true;

    private static void applyFactoryFilter(Context context, boolean exclude) {
        String[] columns = {"factory", "factory"};
        Object[] criteria = {CameraBrand.INTELBRAS_IC3.toString(), CameraBrand.ZOWEE.toString()};
        // exclude selects EQUALS and otherwise NOTEQUALS; the two factory columns are paired with
        // the IC3 and ZOWEE brand strings, and what gets updated is decided inside
        // updateItemsWhere.
        GenericDao.Comparison[] ops = {
                exclude ? GenericDao.Comparison.EQUALS : GenericDao.Comparison.NOTEQUALS
        };
        ItemRepository.updateItemsWhere(context, columns, criteria, ops);
    }

    /**
     * Parse a JSON array of cameras and save them.
     */
    public static HashSet<Camera2> parseCameras(Context context, JsonNode jsonArray) {
        // A set, so cameras that Camera2 equality treats as the same collapse into one.
        HashSet<Camera2> cameras = new HashSet<>();
        try {
            // When no trial user is stored, no camera is marked as owned.
            User currentUser = TrialRepository.getTrial(context);

            for (JsonNode json : jsonArray) {
                // get returns null for a missing key, so a missing required field throws and lands
                // in the catch below. If the third element fails, the two cameras already built
                // are returned, but nothing is saved and the factory update does not run.
                int id = json.get("id").asInt();
                String title = json.get("title").asText();
                String streamName = json.get("stream_name").asText();
                String p2pLogin = json.get("p2p_login").asText();
                String p2pPass = json.get("p2p_pass").asText();
                String plan = json.get("Plan").get("slug").asText();
                int idUser = json.get("UserId").asInt();
                // Ownership means the camera's UserId equals the stored trial user's id.
                boolean isOwner = currentUser != null && currentUser.getUserId() == idUser;
                // An absent key or a JSON null value yields "".
                String lastShot = json.hasNonNull("lastShot") ? json.get("lastShot").asText() : "";

                Camera2 cam = new Camera2();
                cam.setRemoteId(id);
                cam.setTitle(title);
                cam.setStreamName(streamName);
                cam.setDevicePassword(p2pPass);
                cam.setDeviceLogin(p2pLogin);
                cam.setIsP2P(true);
                cam.setPlan(plan);
                cam.setIsOwner(isOwner);
                String factory;
                // Factory precedence: a stream name that DeviceCodeParser recognises forces IC3,
                // then any explicit factory field is used, and otherwise ZOWEE; for example, an
                // entry with no factory key and an unparsed stream name becomes ZOWEE.
                if (DeviceCodeParser.parse(cam.getStreamName()) != null) {
                    factory = CameraBrand.INTELBRAS_IC3.toString();
                } else if (json.has("factory")) {
                    factory = json.get("factory").asText();
                } else {
                    factory = CameraBrand.ZOWEE.toString();
                }
                cam.setFactory(factory);
                // This response carries no location, so the city is set to -1 and an empty name.
                cam.setCityId(-1);
                cam.setCity("");
                cam.setLastShot(lastShot);
                cameras.add(cam);
            }

            // Runs before saveItems, so the update only affects items stored earlier, never the
            // cameras parsed in this call.
            applyFactoryFilter(context, true);
            // An empty response skips the save, but the factory update above has already run.
            if (!cameras.isEmpty()) {
                ItemRepository.saveItems(context, new ArrayList<>(cameras));
            }
        } catch (Exception ignored) {
        }

        return cameras;
    }

    /**
     * Parse a JSON array of cameras with their location tree and save them.
     * Returns a {@link SelectionLists} containing all five parsed collections.
     */
    public static SelectionLists parseLocationTree(Context context, JsonNode jsonArray) {
        // The whole body sits inside one try; any exception discards every collection and returns
        // null, and if it happens before the saves below, nothing is stored.
        try {
            HashSet<Camera2> favoriteCameras = new HashSet<>();
            HashSet<Camera2> ownerCameras = new HashSet<>();
            HashSet<NamedItem> countries = new HashSet<>();
            HashSet<IdNameItem> states = new HashSet<>();
            HashSet<City> cities = new HashSet<>();

            for (JsonNode item : jsonArray) {
                // An entry lacking any level of the District, City, State, Country chain is
                // skipped silently and appears in no collection.
                if (!item.has("District")) continue;
                JsonNode district = item.get("District");
                if (!district.has("City")) continue;
                JsonNode city = district.get("City");
                if (!city.has("State")) continue;
                JsonNode state = city.get("State");
                if (!state.has("Country")) continue;
                JsonNode country = state.get("Country");

                JsonNode popularNode = item.get("popular");
                boolean popular = popularNode != null && popularNode.asBoolean();
                JsonNode cameraConfig = item.get("CameraConfig");
                // serverId is 0 when there is no Server object, and -1 when a Server object has no
                // id.
                int serverId = 0;
                if (item.has("Server")) {
                    JsonNode server = item.get("Server");
                    serverId = server.has("id") ? server.get("id").asInt() : -1;
                }

                String channels = "";
                if (item.has("CameraChannel")) {
                    JsonNode ch = item.get("CameraChannel");
                    for (JsonNode c : ch) {
                        // Each channel becomes "id,name|"; for example, channels (3,"A") and
                        // (5,"B") give "3,A|5,B|", keeping the trailing bar, and no CameraChannel
                        // key gives "".
                        channels += c.get("id").asText() + "," + c.get("name").asText() + "|";
                    }
                }

                boolean premium = false;
                if (item.has("premium")) {
                    premium = item.get("premium").asBoolean();
                }
                // readBoolean maps an absent key or a JSON null to false.
                boolean isP2P = readBoolean(item, "is_p2p");
                boolean mustInitialize = readBoolean(item, "must_initialize");
                String streamUrl = item.hasNonNull("stream_url") ? item.get("stream_url").asText() : "";
                String webrtcData = item.hasNonNull("webrtc_data") ? item.get("webrtc_data").asText() : "";
                boolean isWebrtc = item.get("is_webrtc") != null && item.get("is_webrtc").asBoolean();
                // CameraConfig is required: if it is missing, cameraConfig is null and this line
                // throws, so the whole method returns null. allow_embed is optional, but public on
                // the next line is not.
                boolean allowEmbed = cameraConfig.get("allow_embed") != null && cameraConfig.get("allow_embed").asBoolean();
                boolean publicCamera = cameraConfig.get("public").asBoolean();
                boolean isOwner = false;
                // Here a camera counts as owned when any stored trial user has its UserId, rather
                // than only the current one; a null context leaves every camera unowned.
                if (item.has("UserId") && context != null) {
                    int idUser = item.get("UserId").asInt();
                    User user = TrialRepository.getTrialById(context, idUser);
                    if (user != null) {
                        isOwner = true;
                    }
                }
                boolean isShared = false;
                // A camera is shared when it is neither owned nor public.
                if (!isOwner && !publicCamera) {
                    isShared = true;
                }

                String login = "";
                String password = "";
                String factory = "";
                if (item.has("factory")) {
                    factory = item.get("factory").asText();
                    // Device credentials are read only when the factory contains ZOWEE or
                    // INTELBRAS in any letter case; other factories keep empty login and password,
                    // and those two fields then become required.
                    if (factory.toUpperCase(Locale.ROOT).contains("ZOWEE") || factory.toUpperCase(Locale.ROOT).contains("INTELBRAS")) {
                        login = item.get("p2p_login").asText();
                        password = item.get("p2p_pass").asText();
                    }
                }
                String lastShot = item.hasNonNull("lastShot") ? item.get("lastShot").asText() : "";

                Camera2 cam = new Camera2();
                cam.setRemoteId(item.get("id").asInt());
                cam.setTitle(item.get("title").asText());
                cam.setLatitude(item.get("latitude").asText());
                cam.setLongitude(item.get("longitude").asText());
                cam.setEnabled(item.get("status").asBoolean());
                cam.setStreamName(item.get("stream_name").asText());
                cam.setViews(item.get("views").asInt());
                cam.setViewsMobile(item.get("views_mobile").asInt());
                cam.setDistrict(district.get("name").asText());
                cam.setCityId(city.get("id").asInt());
                cam.setCity(city.get("name").asText());
                cam.setStateId(state.get("id").asInt());
                cam.setState(state.get("name").asText());
                cam.setCountry(country.get("name").asText());
                cam.setPlan(item.get("Plan").get("slug").asText());
                cam.setPopular(popular);
                // If setUser throws, the method returns null at once, before anything is saved.
                try {
                    cam.setUser(null);
                } catch (Exception ignored) {
                    return null;
                }
                cam.setSound(cameraConfig.get("sound").asBoolean());
                cam.setPublicCamera(publicCamera);
                cam.setCameraType(cameraConfig.get("camera_type").asInt());
                cam.setServerId(serverId);
                cam.setChannels(channels);
                cam.setPremium(premium);
                cam.setIsP2P(isP2P);
                cam.setMustInitialize(mustInitialize);
                cam.setStreamUrl(streamUrl);
                cam.setWebrtcData(webrtcData);
                cam.setIsWebrtc(isWebrtc);
                cam.setAllowEmbed(allowEmbed);
                cam.setIsOwner(isOwner);
                cam.setFactory(factory);
                cam.setDeviceLogin(login);
                cam.setDevicePassword(password);
                cam.setIsShared(isShared);
                cam.setLastShot(lastShot);
                cam.setHasGroup(false);
                cam.setHasDownload(false);
                cam.setHasTimeline(false);

                // Owned or shared cameras go to ownerCameras and the rest, meaning public cameras
                // not owned, go to favoriteCameras; for example, a private camera of another user
                // is shared and lands in ownerCameras.
                if (isOwner || isShared) {
                    ownerCameras.add(cam);
                } else {
                    favoriteCameras.add(cam);
                }

                // Countries are keyed by name, cities by id, state id and name, and states by id
                // and name; duplicates are dropped according to each type's equality.
                NamedItem namedCountry = new NamedItem(country.get("name").asText());
                if (!countries.contains(namedCountry)) {
                    countries.add(namedCountry);
                }

                City cityOb = new City(city.get("id").asInt(), state.get("id").asInt(), city.get("name").asText());
                if (!cities.contains(cityOb)) {
                    cities.add(cityOb);
                }

                IdNameItem stateOb = new IdNameItem(state.get("id").asInt(), state.get("name").asText());
                if (!states.contains(stateOb)) {
                    states.add(stateOb);
                }
            }

            // The update runs after every entry is parsed but before the two saves, so it does not
            // see the cameras from this call.
            applyFactoryFilter(context, false);
            ItemRepository.saveItems(context, new ArrayList<>(favoriteCameras));
            ItemRepository.saveItems(context, new ArrayList<>(ownerCameras));

            // The owner list is passed first, then favourites, then countries, states and cities.
            return new SelectionLists(ownerCameras, favoriteCameras, countries, states, cities);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Parse a JSON array of camera sections into {@link CameraGroup} objects.
     */
    public static ArrayList<CameraGroup> parseDashboardSections(Object jsonObject, Activity activity) {
        // There is no try here: a non-JsonNode argument, a missing CameraDashboard array or a
        // missing required field throws to the caller.
        JsonNode jsonArray = (JsonNode) jsonObject;
        ArrayList<CameraGroup> sections = new ArrayList<>();

        for (JsonNode jsonSection : jsonArray) {
            CameraGroup section = new CameraGroup();
            section.setTitle(jsonSection.get("title").asText());
            section.setType(jsonSection.get("type").asInt());

            ArrayList<Camera2> cameras = new ArrayList<>();
            JsonNode cameraArray = jsonSection.get("CameraDashboard");
            for (JsonNode json : cameraArray) {
                // Skip ZOWEE and INTELBRAS_IC3 cameras
                if (json.has("factory")) {
                    String factory = json.get("factory").asText();
                    // Only the factory value is upper-cased; it is checked for containment of the
                    // enum's toString as is.
                    if (factory.toUpperCase(Locale.ROOT).contains(CameraBrand.ZOWEE.toString())
                            || factory.toUpperCase(Locale.ROOT).contains(CameraBrand.INTELBRAS_IC3.toString())) {
                        continue;
                    }
                }

                Camera2 cam = new Camera2();
                int idUser = 0;
                boolean isOwner = false;
                // The activity serves as the Context; a camera is owned when a trial user with its
                // UserId is stored.
                if (activity != null && json.has("UserId")) {
                    idUser = json.get("UserId").asInt();
                    User user = TrialRepository.getTrialById(activity, idUser);
                    isOwner = user != null;
                }
                if (json.has("Server")) {
                    JsonNode server = json.get("Server");
                    if (server.has("id")) {
                        server.get("id").asInt();
                    }
                }

                int id = json.get("id").asInt();
                cam.setRemoteId(id);

                String plan = "";
                if (json.has("Plan")) {
                    JsonNode planNode = json.get("Plan");
                    if (planNode.has("slug")) plan = planNode.get("slug").asText();
                }
                // Ignore cameras with missing plan
                if (plan.isEmpty()) continue;
                cam.setPlan(plan);
                cam.setTitle(json.get("title").asText());
                cam.setStreamName(json.get("stream_name").asText());
                // must_initialize is required here, while is_p2p on the next line defaults to
                // false when absent.
                cam.setMustInitialize(json.get("must_initialize").asBoolean());
                cam.setIsP2P(json.has("is_p2p") && json.get("is_p2p").asBoolean());
                String streamUrl = json.hasNonNull("stream_url") ? json.get("stream_url").asText() : "";
                String webrtcData = json.hasNonNull("webrtc_data") ? json.get("webrtc_data").asText() : "";
                boolean isWebrtc = json.get("is_webrtc") != null && json.get("is_webrtc").asBoolean();
                cam.setStreamUrl(streamUrl);
                cam.setWebrtcData(webrtcData);
                cam.setIsWebrtc(isWebrtc);
                cam.setIsOwner(isOwner);
                // Every dashboard camera gets these same fixed coordinates.
                cam.setLatitude("23.5489");
                cam.setLongitude("-46.6388");
                cameras.add(cam);
            }
            section.setCameras(cameras);
            sections.add(section);
        }
        return sections;
    }

    /**
     * Parse whitelabel settings and save them. Returns null when saving fails.
     */
    public static Whitelabel parseAccountSettings(Context context, JsonNode json) {
        // Both flags must be reset before any readStringField call, otherwise values from an
        // earlier call would leak into this profile.
        signupFieldsPresent = false;
        signupAllRequired = true;
        try {
            // Fields are merged into the stored profile, so anything not set below keeps its
            // stored value; a new Whitelabel is used when none is stored.
            Whitelabel currentWhitelabel = ProfileRepository.getProfile(context);
            if (currentWhitelabel == null) {
                currentWhitelabel = new Whitelabel();
            }

            // id, name, slug, main_domain and disable_anom_signup are required; any one missing
            // throws and the method returns null.
            currentWhitelabel.setId(json.get("id").asInt());
            currentWhitelabel.setName(json.get("name").asText());
            currentWhitelabel.setSlug(json.get("slug").asText());
            currentWhitelabel.setMainDomain(json.get("main_domain").asText());
            currentWhitelabel.setDisableAnomSignup(json.get("disable_anom_signup").asBoolean());

            if (json.has("signup_fields")) {
                JsonNode sign = json.get("signup_fields");
                // The phone is read with isPhone true, so it marks the fields as present without
                // clearing signupAllRequired. With only signup_phone, exists is true and onlyPhone
                // is true; adding signup_cpf makes onlyPhone false.
                currentWhitelabel.setPhone(readStringField(sign.get("signup_phone"), true));
                currentWhitelabel.setRg(readString(sign.get("signup_rg")));
                currentWhitelabel.setCpf(readString(sign.get("signup_cpf")));
                currentWhitelabel.setCep(readString(sign.get("signup_cep")));
                currentWhitelabel.setState(readString(sign.get("signup_state")));
                currentWhitelabel.setCity(readString(sign.get("signup_city")));
                currentWhitelabel.setNeighborhood(readString(sign.get("signup_neighborhood")));
                currentWhitelabel.setStreet(readString(sign.get("signup_street")));
                currentWhitelabel.setNumber(readString(sign.get("signup_number")));
                currentWhitelabel.setComplement(readString(sign.get("signup_complement")));
                currentWhitelabel.setSignupName(readString(sign.get("signup_name")));
            }
            // Read only after every signup field, because each read may have changed the flags.
            currentWhitelabel.setExists(signupFieldsPresent);
            currentWhitelabel.setOnlyPhoneSignUp(signupAllRequired);

            // These three strings default to empty when the key is absent.
            String mobileColorPrimary = json.has("mobile_color_android") ? json.get("mobile_color_android").asText() : "";
            String mobileHeader = json.has("mobile_header_android") ? json.get("mobile_header_android").asText() : "";
            String mobileLoginTop = json.has("login_top_android") ? json.get("login_top_android").asText() : "";

            currentWhitelabel.setMobileColorPrimary(mobileColorPrimary);
            currentWhitelabel.setMobileHeader(mobileHeader);
            currentWhitelabel.setMobileLoginTop(mobileLoginTop);
            currentWhitelabel.setChat(json.has("has_chat") && json.get("has_chat").asBoolean());
            currentWhitelabel.setPanic(json.has("has_panic") && json.get("has_panic").asBoolean());
            currentWhitelabel.setRegister(json.has("has_register") && json.get("has_register").asBoolean());
            currentWhitelabel.setZowee(json.has("has_zowee") && json.get("has_zowee").asBoolean());
            currentWhitelabel.setAlert(json.has("has_personal_panic") && json.get("has_personal_panic").asBoolean());
            currentWhitelabel.setTermsOfUse(json.has("enable_terms_of_use") && json.get("enable_terms_of_use").asBoolean());

            // The profile is returned only when saveProfile reports success; otherwise the method
            // falls through to null.
            boolean saved = ProfileRepository.saveProfile(context, currentWhitelabel);
            if (saved) {
                return currentWhitelabel;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean readBoolean(JsonNode json, String key) {
        // An absent key or a JSON null gives false; any other node goes through Jackson's
        // asBoolean coercion.
        if (json.has(key)) {
            JsonNode node = json.get(key);
            if (!node.isNull()) {
                try {
                    return node.asBoolean();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    private static String readString(JsonNode obj) {
        return readStringField(obj, false);
    }

    private static String readStringField(JsonNode obj, boolean isPhone) {
        // An absent field returns "" without touching either flag.
        if (obj == null) {
            return "";
        }
        if (!isPhone) signupAllRequired = false;
        signupFieldsPresent = true;
        // textValue gives text only for a JSON string node; a number or boolean node yields null,
        // although the flags have already been set.
        return obj.textValue();
    }

    /**
     * Parse a JSON array of chat topics into a list of {@link ChatGroup} objects.
     */
    public static ArrayList<ChatGroup> parseTopics(Context context, JsonNode jsonArray, int groupId, String userName) {
        ArrayList<ChatGroup> topics = new ArrayList<>();
        try {
            for (JsonNode json : jsonArray) {
                // A missing id counts as 0, and topics with id 0 are left out of the list.
                int id = json.has("id") ? json.get("id").asInt() : 0;
                String title = json.has("title") ? json.get("title").asText() : "";
                String firebaseTopic = json.has("firebase_topic") ? json.get("firebase_topic").asText() : "";
                // An exception part way through returns the topics built so far.
                if (id != 0) {
                    ChatGroup topic = new ChatGroup(id, title, firebaseTopic, userName);
                    topics.add(topic);
                }
            }
        } catch (Exception ignored) {
        }
        return topics;
    }
}
