/*
 * Asks resource.php to send resource id to an email address. The address is URL-encoded so it
 * survives the query string: "@" becomes "%40" and a space becomes "+". A null email is not
 * encoded.
 */
package com.welreno.rcc.net.job;

import com.welreno.rcc.net.NetJob;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendResource extends NetJob {
    private int id;
    private String email;
    
    public SendResource(int id, String email) {
        this.id = id;
        this.email = email;
    }

    @Override
    public String execute() {
        String encodedEmail = email;
        if (email != null) {
            try {
                encodedEmail = URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available; keep the raw value
            }
        }
        return load(BASE_URL + "resource.php?id=" + id + "&email=" + encodedEmail);
    }
}
