package com.renvitec.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * The other version's client: one Retrofit adapter on its API host (the setting
 * app.renvitec.api.url). A request interface names one endpoint with its one method
 * {@code void request(@FieldMap Map params, Callback callback)};
 * {@code getInstance().request(C).params(m).enqueue(cb)} posts the params to it, and the callback
 * runs on the main thread. A callback of String gets the reply body as it came; any other type is
 * read by Gson from the body's "data".
 */
public class ApiClient {
    /**
     * Built lazily by getInstance under the class lock.
     */
    private static ApiClient instance;
    private final RestAdapter restAdapter;

    private ApiClient() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        // Used whenever the adapter asks for the URL; the fallback applies only
                        // while the property is unset.
                        return System.getProperty("app.renvitec.api.url", "https://api.tradeapp.example");
                    }

                    @Override
                    public String getName() {
                        return "renvitec";
                    }
                })
                .setConverter(new BodyConverter())
                .build();
    }

    /**
     * synchronized, so two threads cannot build two adapters.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** The Retrofit proxy of a request interface, to call its request(params, callback) directly. */
    public <T> T create(Class<T> service) {
        return restAdapter.create(service);
    }

    public Request request(Class<?> service) {
        try {
            // Fails at once when the interface lacks a public request(Map, Callback) with exactly
            // those parameter types.
            return new Request(restAdapter.create(service), service.getMethod("request", Map.class, Callback.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(service + " has no request(Map, Callback)", e);
        }
    }

    public static class Request {
        private final Object service;
        private final Method method;
        /**
         * Empty by default, so enqueue without params posts no fields.
         */
        private Map<String, ?> params = new HashMap<String, String>();

        Request(Object service, Method method) {
            this.service = service;
            this.method = method;
        }

        public Request params(Map<String, ?> params) {
            // The map is kept, not copied; changes made before enqueue are sent.
            this.params = params;
            return this;
        }

        public void enqueue(Callback<?> callback) {
            try {
                // A void Retrofit method with a Callback returns at once; the call runs in the
                // background.
                method.invoke(service, params, callback);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the proxy's own exception, so the caller sees the real cause.
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    static class BodyConverter implements Converter {
        private final Gson gson = new Gson();

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                String text = read(body.in());
                // String skips JSON parsing, so even a non-JSON body reaches the callback.
                if (type == String.class) {
                    return text;
                }
                // Any other type needs a JSON object body; a missing "data" member gives null.
                return gson.fromJson(JsonParser.parseString(text).getAsJsonObject().get("data"), type);
            } catch (IOException | RuntimeException e) {
                // Retrofit reports a ConversionException to the callback's failure().
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Request bodies are Gson JSON; the form-encoded request interfaces do not use this.
            return new TypedString(gson.toJson(object));
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream, which read signals with -1; a non-empty buffer never reads
            // 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
