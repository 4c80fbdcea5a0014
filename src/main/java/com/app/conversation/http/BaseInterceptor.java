/*
 * Implements an OkHttp interceptor that adds every header stored through addHeader to each
 * outgoing request. From each response's Date header it works out how far the server clock is from
 * the device clock and saves that offset through EnvUtil. The header map lives in this instance,
 * so all requests passing through it share the same headers.
 */
package com.app.conversation.http;

import com.app.conversation.base.BaseApplication;
import com.app.conversation.utils.EnvUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseInterceptor implements Interceptor {
    private Map<String, String> headerMap = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request newRequest = originalRequest;

        // An empty map leaves the original request untouched. Otherwise Builder.addHeader appends
        // values, so a header the request already carries gains a second value rather than being
        // replaced.
        if (!headerMap.isEmpty()) {
            Set<String> keys = headerMap.keySet();
            Iterator<String> iterator = keys.iterator();
            Request.Builder builder = originalRequest.newBuilder();
            while (iterator.hasNext()) {
                String name = iterator.next();
                builder.addHeader(name, headerMap.get(name));
            }
            newRequest = builder.build();
        }

        Response response = chain.proceed(newRequest);
        // OkHttp header lookup ignores case, so this finds the standard "Date" header.
        String date = response.header("DATE");
        System.out.println("header date:"+date);
        if (date != null) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                long serverTime = df.parse(date).getTime();
                System.out.println("header time:"+serverTime);
                // The saved value is server time minus local time. If the server reads 1000 ms
                // ahead of the device, +1000 is stored.
                EnvUtil.saveServerTimeInterval(BaseApplication.getAppContext(), serverTime-System.currentTimeMillis());
            } catch (ParseException e) {
                // A malformed Date is only logged; the response is still returned unchanged.
                e.printStackTrace();
            }
        }
        return response;
    }


    public void addHeader(String key, String value){
        headerMap.put(key,value);
    }

    public void removeHeader(String key){
        headerMap.remove(key);
    }
}
