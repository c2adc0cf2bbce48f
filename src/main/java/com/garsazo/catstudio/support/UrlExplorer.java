package com.garsazo.catstudio.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Asks a web server for a page.
 */
public class UrlExplorer {

    /**
     * An HTTP GET of "http://" + hostAndPath with the parameters as the query.
     * 
     * @return the trimmed body
     * @throws IOException
     *             when the server can't be reached
     */
    public static String get(String hostAndPath, HashMap<String, String> params) throws IOException {
        StringBuilder url = new StringBuilder("http://").append(hostAndPath);
        char separator = '?';
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        InputStream in = new URL(url.toString()).openStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            FileManagement.streamCopy(in, body);
        } finally {
            in.close();
        }
        return body.toString("UTF-8").trim();
    }
}
