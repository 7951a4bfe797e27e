/*
 * Stores login, SIP account, country, setup-state and cache values as key-value preferences
 * through the inherited wrapper's typed getters and setters. Account setters return this so calls
 * can chain, as clearLogin does. The token is the one value kept encrypted: setToken DES-encrypts
 * and Base64-encodes it under "new_token", getToken reverses both steps, and replaceOldToken moves
 * a plain value from the "token" key into that encrypted form. Recent countries live in one
 * comma-joined string that holds at most five names.
 */
package com.soltanor.atingtalk2.prefs;

import android.content.Context;

import com.soltanor.atingtalk2.utils.DESCoder;
import com.soltanor.csip.utils.Base64;
import com.soltanor.csip.utils.PreferencesProviderWrapper;
import com.syrerix.debuglog.DebugLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AtingTalkPrefManager extends PreferencesProviderWrapper {

    public final static String HAS_FIRST_CHECK_SYNC_CONTACT = "hasFirstCheckSyncContacts";
    public final static String HAS_FB_CREDIT = "HAS_FB_CREDIT";

    public void setAlreadySetup() {
        setPreferenceBooleanValue("has_already_setup", true);
    }

    public boolean isAlreadySetup() {
        return getPreferenceBooleanValue("has_already_setup", false);
    }

    /**
     * Reads true until setNotFirstEnter has stored false.
     */
    public boolean isFirstEnter() {
        return getPreferenceBooleanValue("firstEnter", true);
    }

    public void setNotFirstEnter() {
        setPreferenceBooleanValue("firstEnter", false);
    }


    public AtingTalkPrefManager(Context context) {
        super(context);
    }

    /**
     * Keeps the newest name last, moves a repeated name to the end and drops the oldest past five.
     * Example: stored "A,B,C,D,E" plus "B" gives "A,C,D,E,B"; plus "F" gives six entries, so A is
     * polled and "B,C,D,E,F" is saved. A name containing a comma would be read back as separate
     * entries.
     */
    public void addRecentCountries(String countryName) {

        List<String> recentCountries = getRecentCountries();
        if (null != recentCountries) {
            // The list from getRecentCountries is a fixed-size Arrays.asList view, so it is copied
            // into a LinkedList before remove and add, which the view would reject.
            Queue<String> countryQ = new LinkedList<String>(recentCountries);
            if (countryQ.contains(countryName))
                countryQ.remove(countryName);
            countryQ.add(countryName);
            if (countryQ.size() > 5) countryQ.poll();
            // The first poll seeds the string so the join has no leading comma; the queue cannot
            // be empty here because countryName was just added.
            String countryStr = countryQ.poll();
            for (String s : countryQ) {
                countryStr = countryStr + "," + s;
            }
            setPreferenceStringValue("recentCountries", countryStr);
        } else {
            setPreferenceStringValue("recentCountries", countryName);
        }
    }

    /**
     * Returns null rather than an empty list when nothing is stored, and the list returned is
     * fixed-size.
     */
    public List<String> getRecentCountries() {
        String recentCountriesStr = getPreferenceStringValue("recentCountries", null);
        List<String> recentCountries = null;
        if (null != recentCountriesStr) {
            String[] strArray = recentCountriesStr.split(",");
            recentCountries = Arrays.asList(strArray);
        }
        return recentCountries;
    }

    public AtingTalkPrefManager setUsername(String username) {
        setPreferenceStringValue("username", username);
        return this;
    }

    public AtingTalkPrefManager setPassword(String password) {
        setPreferenceStringValue("password", password);
        return this;
    }

    /**
     * A null token is stored as null without encryption, which is how clearLogin empties it. If
     * encryption throws, token is not reassigned and the plain value is stored as given.
     */
    public AtingTalkPrefManager setToken(String token) {
        if (token != null) {
            try {
                // getToken decrypts with the key from another initSecretKey() call, so a token
                // only round-trips if that method yields the same key each time.
                byte[] bt = DESCoder.encrypt(token.getBytes(), DESCoder.initSecretKey());
                // Base64 turns the encrypted bytes into text so they fit a string preference.
                token = Base64.encodeBytes(bt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPreferenceStringValue("new_token", token);
        return this;
    }

    public AtingTalkPrefManager setAppOnlineVersion(String onlineVersion) {
        setPreferenceStringValue("appOnlineVersion", onlineVersion);
        return this;
    }


    public AtingTalkPrefManager setSipPassword(String sipPassword) {
        setPreferenceStringValue("sipPassword", sipPassword);
        return this;
    }

    public AtingTalkPrefManager setSipServer(String sipServer) {
        setPreferenceStringValue("sipServer", sipServer);
        return this;
    }


    public AtingTalkPrefManager setLocalProvisionVersion(float provisionVersion) {
        setPreferenceFloatValue("localProvisionVersion", provisionVersion);
        return this;
    }

    /**
     * Empties token, password and SIP username and resets the provision version to 0; username,
     * SIP password and SIP server are left as they are.
     */
    public AtingTalkPrefManager clearLogin() {
        setToken(null).setPassword(null).setSipUsername(null).setLocalProvisionVersion(0f);
        return this;
    }

    public AtingTalkPrefManager setSipUsername(String sipUsername) {
        setPreferenceStringValue("sipUsername", sipUsername);
        return this;
    }

    /**
     * The default 0.0f matches the value clearLogin writes, so a cleared login and a fresh install
     * read the same.
     */
    public Float getLocalProvisionVersion() {
        return getPreferenceFloatValue("localProvisionVersion", 0.0f);
    }

    public String getSipUsername() {
        return getPreferenceStringValue("sipUsername", null);
    }

    public String getSipPassword() {
        return getPreferenceStringValue("sipPassword", null);
    }

    public String getSipServer() {
        return getPreferenceStringValue("sipServer", null);
    }


    /**
     * Reverses setToken: Base64-decode, then DES-decrypt. Any failure is only printed, and the
     * stored string is returned undecrypted because tok is reassigned only on success.
     */
    public String getToken() {
        String tok = getPreferenceStringValue("new_token", null);
        if (tok == null) return null;
        else {
            try {
                // new String and getBytes in setToken both use the platform default charset, so
                // the text comes back as it went in.
                tok = new String(DESCoder.decrypt(Base64.decode(tok), DESCoder.initSecretKey()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tok;
        }
    }

    public String getUsername() {
        return getPreferenceStringValue("username", null);
    }

    public String getPassword() {
        return getPreferenceStringValue("password", null);
    }

    /**
     * Falls back to "1" and, in getCountryAbbr, to "US" when nothing is stored.
     */
    public String getCountryCode() {
        return getPreferenceStringValue("country_code", "1");
    }

    public String getCountryAbbr() {
        return getPreferenceStringValue("country_abbr", "US");
    }

    public void setCountryCode(String countryCode) {
        DebugLog.i("set countryCode to local:" + countryCode);
        setPreferenceStringValue("country_code", countryCode);
    }

    public void setCountryAbbr(String countryAbbr) {
        DebugLog.i("set country abbr to local:" + countryAbbr);
        setPreferenceStringValue("country_abbr", countryAbbr);
    }

    public void setFriendListJSONCache(String friendJSONList) {
        setPreferenceStringValue("json_friend", friendJSONList);
    }

    public String getFriendListJSONCache() {
        return getPreferenceStringValue("json_friend", null);
    }

    public boolean hasUUID() {
        return getPreferenceBooleanValue("has_uuid", false);
    }

    /**
     * Setter overload sharing its name with the getter above; the boolean argument tells them
     * apart.
     */
    public void hasUUID(boolean hasUUID) {
        setPreferenceBooleanValue("has_uuid", hasUUID);
    }

    public void replaceOldToken() {   // replace old token with the encrypted new token
        String oldToken = getPreferenceStringValue("token", null);
        // Clearing the old key means later calls find null and do nothing, so the token is not
        // encrypted twice.
        if (oldToken != null) {
            this.setPreferenceStringValue("token", null);
            this.setToken(oldToken);
        }
    }

}
