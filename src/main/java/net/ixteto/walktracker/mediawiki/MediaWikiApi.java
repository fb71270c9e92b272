/*
 * Talks to a MediaWiki endpoint over HTTP: it logs in, uploads a file, edits a page and checks
 * whether a page exists. Each action builds a parameter map and hands it to doRequest, which posts
 * it as a multipart form with format=json and parses the reply into a JSONObject. Login, upload
 * and edit first call retrieveToken, which fetches a fresh login or csrf token in a separate
 * request. All requests share one OkHttpClient whose cookie jar is persisted through
 * SharedPreferences, so the session cookies that login sets carry the identity for later token and
 * write requests. Failures come back as false or null plus a log entry rather than as a checked
 * exception.
 */
package net.ixteto.walktracker.mediawiki;

import android.content.Context;
import android.util.Log;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.ixteto.Utils;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the MediaWiki API, using OkHttp.
 */
public class MediaWikiApi {
    /**
     * Used both as the log tag and as the name passed to Utils.createBrowserUserAgent.
     */
    private static final String TAG = "MediaWikiApi";

    private final String userAgent;
    private final String url;
    private final OkHttpClient client;
    /**
     * The same jar instance that is installed in client, kept here so logout can clear it.
     */
    private final ClearableCookieJar cookieJar;

    /**
     * The constant names are sent verbatim as the token type and, with "token" appended, name the
     * JSON field that is read back. For example, csrf sends type=csrf and reads "csrftoken", so
     * the names must stay lowercase.
     */
    private enum TokenTypes {login, csrf}

    public MediaWikiApi(Context context, String url) {
        this.url = url;
        this.userAgent = Utils.createBrowserUserAgent(TAG);

        // Because the persistor writes to the context's SharedPreferences, cookies survive a
        // process restart.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        client = new OkHttpClient.Builder()
                              .cookieJar(cookieJar)
                              .build();
    }

    /**
     * Makes two round trips: it fetches a login token, then posts action=login with it. Both
     * requests share the client's cookie jar, which carries the session the token belongs to.
     * Returns true only when login.result equals "Success". A null token, a failed request, or a
     * reply missing login, result or lgusername all give false.
     */
    public boolean login(String name, String password) {
        String logintoken = retrieveToken(TokenTypes.login);
        boolean success = false;
        if (logintoken != null) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login");
                params.put("lgname", name);
                params.put("lgpassword", password);
                params.put("lgtoken", logintoken);

                JSONObject jsonResponse = doRequest(params, null);
                if (jsonResponse != null) {
                    JSONObject jsonResult = jsonResponse.getJSONObject("login");
                    String resultResponse = jsonResult.getString("result");
                    // This is read before the result is checked, so a reply without lgusername
                    // throws here and ends in the catch with false.
                    String loggedInUserName = jsonResult.getString("lgusername");

                    if (resultResponse != null && "Success".equals(resultResponse)) {
                        success = true;
                    }

                    if (success)
                        Log.d(TAG,"login - Logged in user: " + loggedInUserName);
                }
            } catch (JSONException e) {
                Log.e(TAG,"login - Not possible to login", e);
            }
        }

        return success;
    }

    public void logout() {
        Log.d(TAG,"logout");
        // Only the local cookie jar is cleared; no request is sent to the wiki.
        cookieJar.clearSession();
    }

    /**
     * Returns the name the server reports in upload.filename when upload.result is "Success",
     * otherwise null. Null is also returned when no csrf token could be fetched.
     */
    public String uploadFile(UploadFile uploadFile, String comment) {
        String resultFileName = null;
        String token = retrieveToken(TokenTypes.csrf);
        if (token != null) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "upload");
            params.put("filename", uploadFile.getTargetFileName());
            params.put("comment", comment);
            params.put("text", uploadFile.getText());
            // Warnings from the server, such as one about an existing file name, do not stop the
            // upload.
            params.put("ignorewarnings", "true");
            params.put("token", token);

            // Passing uploadFile makes doRequest attach the file content as the "file" part. If
            // the file is absent on disk, the request still goes out without that part.
            JSONObject jsonResponse = doRequest(params, uploadFile);
            if (jsonResponse != null) {
                try {
                    Log.i(TAG, jsonResponse.toString());

                    JSONObject jsonResult = jsonResponse.getJSONObject("upload");
                    String resultResponse = jsonResult.getString("result");

                    if (resultResponse != null && "Success".equals(resultResponse)) {
                        resultFileName = jsonResult.getString("filename");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "uploadFileNot possible to upload (" + uploadFile.getTargetFileName() + ").", e);
                }
            }
        }

        return resultFileName;
    }

    /**
     * Sends the full page text for title, not a diff, under a fresh csrf token. Returns the title
     * the server echoes when edit.result is "Success", and null otherwise.
     */
    public String edit(String title, String text, String summary) {
        String resultTitle = null;
        String token = retrieveToken(TokenTypes.csrf);
        if (token != null) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "edit");
            params.put("token", token);
            params.put("title", title);
            params.put("text", text);
            params.put("summary", summary);
            // Flags the edit as a bot edit.
            params.put("bot", "1");

            JSONObject jsonResponse = doRequest(params, null);
            if (jsonResponse != null) {
                try {
                    Log.i(TAG, jsonResponse.toString());

                    JSONObject jsonResult = jsonResponse.getJSONObject("edit");
                    String editResult = jsonResult.getString("result");
                    // The title is read unconditionally, so a reply without it lands in the catch
                    // and the method returns null.
                    String editTitle = jsonResult.getString("title");
                    Log.d(TAG,"edit - Edit article - editResult: " + editResult + ", editTitle: " + editTitle);

                    if (editResult != null && "Success".equals(editResult)) {
                        resultTitle = editTitle;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "edit - Not possible to edit (" + title + ").", e);
                }
            }
        }

        return resultTitle;
    }

    /**
     *
     * @param title the title of the page to query for
     * @return true when the query has yielded a result, meaning the article exists,
     *         false when no result could be found.
     *
     */
    public boolean isExistingPage(String title) {
        boolean result = false;

        // This is a read-only query, so no token is fetched first.
        Map<String, String> params = new HashMap<>();
        params.put("action", "query");
        params.put("titles", title);

        JSONObject jsonResponse = doRequest(params,null);
        if (jsonResponse != null) {
            try {
                Log.i(TAG, jsonResponse.toString());

                // A missing page is reported under the page id "-1"
                JSONObject jsonQuery = jsonResponse.getJSONObject("query");
                JSONObject jsonPages = jsonQuery.getJSONObject("pages");
                // isNull is true when the "-1" key is absent or holds JSON null. For example,
                // pages {"123":{...}} gives true, while pages {"-1":{"missing":""}} gives false. A
                // failed request or a reply without query.pages leaves false.
                result = jsonPages.isNull("-1");
            } catch (JSONException e) {
                Log.e(TAG, "isExistingPage - Not possible to query (" + title + ").", e);
            }
        }

        return result;
    }

    /**
     * Posts params to url as multipart/form-data with the custom User-Agent. execute is
     * synchronous, so the calling thread blocks until the reply arrives, which on Android rules
     * out the main thread. The HTTP status is not checked, so any JSON body is returned. The
     * result is null when params is null, the body is absent, the connection fails or the reply is
     * not JSON.
     */
    private JSONObject doRequest(Map<String, String> params, UploadFile uploadFile) {
        JSONObject jsonResponse = null;
        if (params != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder()
                                                                .setType(MultipartBody.FORM)
                                                                .addFormDataPart("format", "json");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }

            // The file part is added only when a file is set and exists. The media type passed to
            // RequestBody.create may be null, because UploadFile allows it.
            if (uploadFile != null && uploadFile.getFile() != null && uploadFile.getFile().exists()) {
                builder.addFormDataPart(
                        "file",
                        uploadFile.getTargetFileName(),
                        RequestBody.create(uploadFile.getMediaType(), uploadFile.getFile())
                );
            }

            final Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent",userAgent)
                    .post(builder.build())
                    .build();

            try {
                final okhttp3.Response response = client.newCall(request).execute();
                final ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the whole body into memory before parsing.
                    jsonResponse = new JSONObject(body.string());
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "doRequest - ", e);
            }
        }

        return jsonResponse;
    }

    /**
     * Posts action=query&meta=tokens&type=<name> and reads query.tokens.<name>token. For example,
     * login reads query.tokens.logintoken. Returns null on any request or parse failure.
     */
    private String retrieveToken(TokenTypes tokenType) {
        String token = null;

        Map<String, String> params = new HashMap<>();
        params.put("action", "query");
        params.put("meta", "tokens");
        params.put("type", tokenType.name());

        JSONObject jsonResponse = doRequest(params,null);
        if (jsonResponse != null) {
            try {
                JSONObject jsonQuery = jsonResponse.getJSONObject("query");
                JSONObject jsonTokens = jsonQuery.getJSONObject("tokens");
                token = jsonTokens.getString(tokenType.name()+"token");
            } catch (JSONException e) {
                Log.e(TAG, "retrieveTokenNot possible to get token (" + tokenType.name() + ").", e);
            }
        }

        return token;
    }

}
