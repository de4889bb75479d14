/*
 * Base for network jobs. Subclasses implement execute() by calling load(), which fetches a URL
 * over HTTP, retries on exceptions and trims the body so it starts at its JSON. Two
 * check-then-fetch helpers, download() and update(), build on load(). Every load stores its body
 * in ret, so getResult() reports the last request made. Any failure sets failed, and nothing in
 * this class clears it.
 */
package com.welreno.rcc.net;

import com.google.gson.Gson;
import com.welreno.rcc.L;
import com.welreno.rcc.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class NetJob {
    
    public static final String BASE_URL = "http://203.0.113.10/app/jsons/";
    /**
     * Query suffixes appended after the date value; CHE sends check with no value and is the probe
     * that download() uses.
     */
    public static final String CHECK = "&check=1";
    public static final String UNCHECK = "&check=0";
    public static final String CHE = "&check";
    
    private static final int BUFF = 4096;
    private static final int TRIES = 3;
    
    protected Gson gson;
    private String ret;
    /** Set once a request of this job fails: a status other than OK, or no answer after TRIES tries. */
    protected boolean failed;

    public NetJob() {
        gson = new Gson();
        ret = null;
    }
    
    public abstract String execute();

    /**
     * Probes with CHE first and fetches the same date without it only when the probe answers
     * something other than "[0]". For example, a probe body of "[0]" returns null and makes no
     * second request.
     */
    protected String download(long requestTime, String url) {
        String up = load(url + requestTime + CHE, true);
        if (up == null || up.equals("[0]")) {
            return null;
        }

        return load(url + requestTime, true);
    }

    /**
     * Asks with check=1 for a Response. Only when that Response is valid and isNeedToUpdate does
     * it fetch again with check=0, returning the body if it also parses into a valid Response;
     * every other outcome gives null.
     */
    protected String update(long requestTime, String url) {
        String up = load(url + requestTime + CHECK, true);
        if (up != null) {
            Response r = gson.fromJson(up, Response.class);
            if (r != null && r.isValid() && r.isNeedToUpdate()) {
                up = load(url + requestTime + UNCHECK, true);
                if (up != null) {
                    r = gson.fromJson(up, Response.class);
                    if (r != null && r.isValid()) {
                        return up;
                    }
                }
            }
        }
        return null;
    }

    protected String load(String url) {
        return load(url, true);
    }

    protected String load(String url, boolean logged) {
        // done starts true, so the first attempt has no pause. Only a caught exception clears it:
        // the first and second exceptions retry after a one-second sleep and the third ends the
        // loop, so there are at most three attempts.
        boolean done = true;
        int tries = 0;
        do {
            try {
                if (!done) {
                    Thread.sleep(1000);
                }
                if (logged) {
                    L.i("request: " + url);
                }
                HttpURLConnection request = (HttpURLConnection)new URL(url).openConnection();
                request.connect();
                int c = request.getResponseCode();
                String msg = request.getResponseMessage();
                if (logged) {
                    L.i("response: " + c + " " + msg);
                }
                // A non-OK status is not retried: continue in a do-while jumps to the condition,
                // and done is true.
                if (c != HttpURLConnection.HTTP_OK) {
                    request.disconnect();
                    ret = null;
                    failed = true;
                    done = true;
                    continue;
                }
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFF];
                int length;
                InputStream inputStream = request.getInputStream();
                while ((length = inputStream.read(buffer)) > 0) {
                    result.write(buffer, 0, length);
                }
                inputStream.close();
                request.disconnect();
                ret = result.toString("UTF-8");
                
                // strip any garbage the server puts before the JSON body
                int firstBrace = ret.indexOf("{");
                int firstBracket = ret.indexOf("[");
                // Example: the body "ok[1]" has no {, so firstBrace is -1 and firstBracket is 2,
                // giving "[1]". A body with neither character becomes null, and one starting with
                // either is kept as is.
                if (firstBrace != 0 && firstBracket != 0) {
                    L.e("Incorrect server response, first pos { = " + firstBrace + ", [ = " + firstBracket);
                    if (firstBrace > 0 && firstBracket > 0) {
                        ret = ret.substring(firstBrace < firstBracket ? firstBrace : firstBracket);
                    } else if (firstBrace > 0) {
                        ret = ret.substring(firstBrace);
                    } else if (firstBracket > 0) {
                        ret = ret.substring(firstBracket);
                    } else {
                        ret = null;
                    }
                }
                
                if (logged) {
                    L.d(ret);
                }
                // The literal "[false]" counts as no data and comes back null, but failed is not
                // set.
                if (ret != null && ret.equals("[false]")) {
                    ret = null;
                }
                done = true;
            } catch (Exception e) {
                L.e(e);
                ret = null;
                // A request that keeps failing is given up after TRIES tries.
                done = ++tries >= TRIES;
                if (done) {
                    failed = true;
                }
            }
        } while (!done);
        return ret;
    }

    /**
     * The body of the most recent load(), or null after a failed or empty one.
     */
    public String getResult() {
        return ret;
    }
}
