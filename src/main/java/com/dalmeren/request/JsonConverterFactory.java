/*
 * Retrofit converters backed by Gson. Request bodies are written as UTF-8 JSON. Response bodies
 * are read whole as a JSON object: when its "respText" field is empty or absent, the body itself
 * is parsed into the target type. Otherwise that field is decrypted with AesCrypto using the
 * secretKey string resource, and the decrypted JSON is parsed instead.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ResUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

@Keep
public class JsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static JsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        // Every converter made by this factory shares this Gson instance, so it must be non-null.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Both directions look up the Gson adapter for the declared Retrofit type; the annotations
        // play no part in conversion.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public @Nullable Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                      Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, adapter);
    }

    public static class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType JSON_MEDIA_TYPE =
                MediaType.get("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Writes through an okio Buffer; closing the JsonWriter flushes the
            // OutputStreamWriter, so readByteString sees every byte.
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            jsonWriter.close();
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }

    public static class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override public T convert(ResponseBody value) throws IOException {

            // string() reads the entire body into memory and closes it, so the body is consumed
            // exactly once.
            String text = value.string();

            StringReader decryptReader = null;
            JsonReader jsonReader = null;
            try {
                // The body must be a JSON object: an array or non-JSON text throws JSONException,
                // which is rethrown as IOException so Retrofit reports a failed conversion.
                JSONObject object = new JSONObject(text);
                String code = object.optString("respText");
                // optString returns "" for a missing key, so {"code":0,"data":{}} takes the plain
                // branch while {"respText":"..."} is decrypted.
                if (TextUtils.isEmpty(code)) {
                    // 未加密的响应直接解析
                    T result = adapter.read(gson.newJsonReader(new StringReader(text)));
                    return result;
                } else {
                    // A failed decryption returns null, and new StringReader(null) then throws
                    // NullPointerException, which is not wrapped in IOException.
                    String result = AesCrypto.decrypt(code, ResUtils.getString(R.string.secretKey));
                    LogUtils.logDebug("解密后：=====>\n" + result);
                    decryptReader = new StringReader(result);
                    jsonReader = gson.newJsonReader(new StringReader(result));
                    // Decrypted text is parsed with the same adapter, so the encrypted payload
                    // must have the same JSON shape as a plain response.
                    T t = adapter.read(jsonReader);
                    return t;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IOException(e);
            } finally {
                // Both readers are closed whether parsing succeeds or throws.
                if (decryptReader != null) {
                    decryptReader.close();
                }
                if (jsonReader != null) {
                    jsonReader.close();
                }
            }
        }
    }
}
