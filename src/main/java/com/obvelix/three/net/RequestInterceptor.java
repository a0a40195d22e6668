/*
 * OkHttp interceptor that rewrites a few percent-escapes in the request URL and logs the URL and
 * any form fields as JSON. It forwards the request and wraps the response body so its text is
 * logged the first time the body is read. The caller still receives the same body text through the
 * wrapper.
 */
package com.obvelix.three.net;

import com.obvelix.three.utils.LogUtil;
import com.obvelix.three.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Works on the whole URL string: "%20" becomes "*", "%2B" becomes "+", and "%3A" becomes
        // ":". For example, "q=a%20b" becomes "q=a*b" before the request is rebuilt from the new
        // string.
        String encodedUrl = request.url().toString().replaceAll("%20", "*");
        encodedUrl = encodedUrl.replaceAll("%2B", "+");
        encodedUrl = encodedUrl.replaceAll("%3A", ":");
        request = request.newBuilder().url(encodedUrl).build();
        LogUtil.logger("Doc-Url", request.url().toString());
        RequestBody body = request.body();
        // Only form bodies are logged. Field values come decoded from value(i), and duplicate
        // names keep the last value in the JSON.
        if (body instanceof FormBody) {
            FormBody formBody = (FormBody) body;
            try {
                JSONObject json = new JSONObject();
                for (int i = 0; i < formBody.size(); i++) {
                    String name = formBody.name(i);
                    json.put(name, formBody.value(i));
                }
                // Removing backslashes and turning "%2F" into "/" changes only the logged text,
                // not the request sent.
                String result = json.toString().replace("\\", "")
                        .replace("%2F", "/");
                LogUtil.logger("Doc-Param", StringUtils.formatJson(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        final Response response = chain.proceed(request);
        return response.newBuilder()
                .body(
                        new ResponseBody() {
                            // Cached so the original body is read once; later source() calls
                            // return the same buffer.
                            BufferedSource source;

                            @Override
                            public MediaType contentType() {
                                // Both metadata calls delegate to the original body.
                                return response.body().contentType();
                            }

                            @Override
                            public long contentLength() {
                                return response.body().contentLength();
                            }

                            @Override
                            public BufferedSource source() {
                                try {
                                    if (source == null) {
                                        // string() reads the whole original body into memory and
                                        // closes it. The text is then re-encoded with the platform
                                        // default charset for the replacement source.
                                        String jsonStr = response.body().string();
                                        LogUtil.logger("Doc-Result", StringUtils.formatJson(jsonStr));
                                        source = Okio.buffer(Okio.source(new ByteArrayInputStream(
                                                jsonStr.getBytes())));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The caller gets the read error when it reads the body.
                                    source = Okio.buffer(Okio.source(new InputStream() {
                                        @Override
                                        public int read() throws IOException {
                                            throw e;
                                        }
                                    }));
                                }
                                return source;
                            }
                        })
                .build();
    }
}
